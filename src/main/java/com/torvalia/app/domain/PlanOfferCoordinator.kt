package com.torvalia.app.domain

import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.PlanOfferState

/**
 * Decides which startup plan offers are shown and turns offer responses into settings. The
 * returned settings are what AppSettingsStore.savePlanOfferStateImmediately persists.
 */
class PlanOfferCoordinator {
    /**
     * A kind is offered while it is not completed or dismissed, no plan of that kind exists and
     * it was not put off earlier in this run. The food offer also needs a fitness profile.
     */
    fun startupDecision(
        settings: AppSettings,
        hasWorkoutProgram: Boolean,
        hasFoodPlan: Boolean,
        hasProfile: Boolean,
        startupRemindedKinds: Set<PlanOfferKind> = emptySet(),
    ): StartupPlanOfferDecision {
        val offers = PlanOfferKind.entries.mapNotNull { kind ->
            val state = stateOf(settings, kind)
            val available = when (kind) {
                PlanOfferKind.WORKOUT -> !hasWorkoutProgram
                PlanOfferKind.FOOD -> !hasFoodPlan && hasProfile
            }
            if (available && state in OPEN_STATES && kind !in startupRemindedKinds) {
                StartupPlanOffer(kind, state)
            } else {
                null
            }
        }
        return StartupPlanOfferDecision(offers)
    }

    fun applyAction(settings: AppSettings, kind: PlanOfferKind, action: PlanOfferAction): AppSettings =
        withState(
            settings,
            kind,
            when (action) {
                PlanOfferAction.DO_IT -> PlanOfferState.IN_PROGRESS
                PlanOfferAction.REMIND_LATER -> PlanOfferState.REMIND_NEXT_STARTUP
                PlanOfferAction.DISMISS_FOREVER -> PlanOfferState.DISMISSED_FOREVER
            },
        )

    fun markCompleted(settings: AppSettings, kind: PlanOfferKind): AppSettings =
        withState(settings, kind, PlanOfferState.COMPLETED)

    private fun stateOf(settings: AppSettings, kind: PlanOfferKind): PlanOfferState = when (kind) {
        PlanOfferKind.WORKOUT -> settings.workoutPlanOfferState
        PlanOfferKind.FOOD -> settings.foodPlanOfferState
    }

    private fun withState(settings: AppSettings, kind: PlanOfferKind, state: PlanOfferState): AppSettings =
        when (kind) {
            PlanOfferKind.WORKOUT -> settings.copy(workoutPlanOfferState = state)
            PlanOfferKind.FOOD -> settings.copy(foodPlanOfferState = state)
        }

    private companion object {
        val OPEN_STATES = setOf(
            PlanOfferState.PENDING,
            PlanOfferState.REMIND_NEXT_STARTUP,
            PlanOfferState.IN_PROGRESS,
        )
    }
}
