/*
 * Holds the app's whole UI state as one data class of read-only properties, with a default for
 * every property so that a no-argument instance gives a starting state. The state covers the
 * current screen and navigation stack, the weekly program and selected day, any running workout,
 * the Idle-or-result states of each AI feature, logs, plans, catalog data, settings and the
 * account, coach and messaging sub-states. Two properties are derived on each read rather than
 * stored: the routine for the selected day, and whether a locally generated weekly food plan has
 * gone stale against the current program and catalog.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.HealthConnectSnapshot
import com.torvalia.app.data.LocalAiModelState
import com.torvalia.app.data.WorkoutResumeDraft
import com.torvalia.app.domain.AiFoodWaterAdviceState
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.domain.AiWorkoutCoachState
import com.torvalia.app.domain.DynamicFoodPlanGenerator
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.domain.PhotoTrainingCheckState
import com.torvalia.app.domain.StartupPlanOffer
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.FoodShoppingCart
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthEventEnvelope
import com.torvalia.app.model.LocalFood
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.QuickProfile
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.model.WorkoutSummary
import com.torvalia.app.model.WorkoutTemplate

/**
 * With no arguments, the screen is TODAY, the selected day is MONDAY, each AI and extraction state
 * is Idle, lists and maps are empty, and the nullable values are null. A changed state is made
 * with copy(), so every property not passed keeps its value.
 */
data class GymUiState(
    val screen: AppScreen = AppScreen.TODAY,
    val program: WeeklyProgram = WeeklyProgram(),
    val workoutTemplates: List<WorkoutTemplate> = emptyList(),
    val selectedDay: WorkoutDay = WorkoutDay.MONDAY,
    val workout: WorkoutUiState? = null,
    val summary: WorkoutSummary? = null,
    val aiWorkoutCoach: AiWorkoutCoachState = AiWorkoutCoachState.Idle,
    val aiNutritionEstimate: AiNutritionEstimateState = AiNutritionEstimateState.Idle,
    val labReportExtraction: LabReportExtractionState = LabReportExtractionState.Idle,
    val aiWeeklyReview: AiWeeklyReviewState = AiWeeklyReviewState.Idle,
    val healthConnectSnapshot: HealthConnectSnapshot? = null,
    val requestHealthConnectOnOpen: Boolean = false,
    val aiFoodWaterAdvice: AiFoodWaterAdviceState = AiFoodWaterAdviceState.Idle,
    val photoTrainingCheck: PhotoTrainingCheckState = PhotoTrainingCheckState.Idle,
    val assistantChat: AssistantChatUiState = AssistantChatUiState(),
    val profileOnboarding: ProfileOnboardingUiState = ProfileOnboardingUiState(),
    val workoutPlanner: WorkoutPlannerUiState = WorkoutPlannerUiState(),
    val foodPlanner: FoodPlannerUiState = FoodPlannerUiState(),
    val foodPlanReplacement: FoodPlanReplacementUiState = FoodPlanReplacementUiState(),
    val catalogFoods: List<LocalFood> = emptyList(),
    val catalogVersion: String? = null,
    val shoppingCart: FoodShoppingCart = FoodShoppingCart(),
    val startupPlanOffers: List<StartupPlanOffer> = emptyList(),
    val firstRunFoodChoice: FirstRunFoodChoiceUiState = FirstRunFoodChoiceUiState(),
    val history: List<WorkoutHistoryEntry> = emptyList(),
    val journal: WellnessJournal = WellnessJournal(),
    val foodWaterLog: FoodWaterLog = FoodWaterLog(),
    val personalHealth: PersonalHealthLog = PersonalHealthLog(),
    /** The account's saved health events that the calendar's health timeline shows. */
    val healthEvents: List<HealthEventEnvelope> = emptyList(),
    val personalHealthOwnerId: String? = null,
    val personalHealthError: String? = null,
    val personalHealthReadFailed: Boolean = false,
    val weeklyFoodPlan: WeeklyFoodPlan? = null,
    val navigationStack: List<AppScreen> = emptyList(),
    val moveDetails: RoutineItem? = null,
    val isImportingProgressPhoto: Boolean = false,
    val journalNotice: String? = null,
    val settings: AppSettings = AppSettings(),
    val localAiModel: LocalAiModelState = LocalAiModelState(),
    val disabledFormRules: Map<ExerciseType, Set<FormRule>> = emptyMap(),
    val fitnessProfile: FitnessProfile? = null,
    val quickProfile: QuickProfile? = null,
    val aiConsumedTokens: Long = 0L,
    val accountAuth: AccountAuthUiState = AccountAuthUiState(),
    val coachPanel: CoachPanelUiState = CoachPanelUiState(),
    val coachMarketplace: CoachMarketplaceUiState = CoachMarketplaceUiState(),
    val messaging: MessagingUiState = MessagingUiState(),
    val workoutResume: WorkoutResumeDraft? = null,
) {
    // Recomputed from program and selectedDay on every read, so a copy that changes either one
    // changes the routine with no separate field to update.
    val routine: List<RoutineItem>
        get() = program.routineFor(selectedDay)

    // Only locally generated plans can go stale; a plan without metadata always counts as stale.
    val isWeeklyFoodPlanStale: Boolean
        get() = weeklyFoodPlan
            ?.takeIf { it.source == FoodPlanSource.LOCAL_DYNAMIC }
            ?.let { plan ->
                val metadata = plan.generationMetadata
                    ?: return@let true
                // The stored target snapshot is keyed by raw day ids, and any key for which
                // WorkoutDay.fromId returns null is dropped before the map is built. The current
                // catalogVersion takes precedence, and the version recorded at generation is used
                // only when the current one is null. If weeklyFoodPlan is null or its source is
                // not LOCAL_DYNAMIC, takeIf yields null and the trailing elvis returns false.
                DynamicFoodPlanGenerator.isStale(
                    plan = plan,
                    weeklyProgram = program,
                    style = metadata.style,
                    targets = metadata.nutritionTargetSnapshot
                        .mapNotNull { (rawDay, target) ->
                            WorkoutDay.fromId(rawDay)?.let { day -> day to target }
                        }
                        .toMap(),
                    catalogVersion = catalogVersion ?: metadata.catalogVersion,
                )
            }
            ?: false
}
