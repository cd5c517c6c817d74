package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AiFoodPlanClient
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.MedicationReminderScheduler
import com.torvalia.app.data.PersonalHealthStore
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.domain.HealthAssistantDialogueCoordinator
import com.torvalia.app.domain.HealthDialoguePhase
import com.torvalia.app.domain.PlanOfferAction
import com.torvalia.app.domain.PlanOfferCoordinator
import com.torvalia.app.domain.PlanOfferKind
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WeeklyProgram
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(
    application: Application,
    private val personalHealthStore: PersonalHealthStore = PersonalHealthStore.forContext(application),
    private val medicationReminderScheduler: MedicationReminderScheduler =
        MedicationReminderScheduler(application),
) : AndroidViewModel(application) {
    private val settingsStore = AppSettingsStore(application)
    private val accountClient = TorvaLiaAccountClient(application)
    private val aiFoodPlanClient = AiFoodPlanClient(application)
    private val healthDialogueCoordinator = HealthAssistantDialogueCoordinator(personalHealthStore)
    private val planOfferCoordinator = PlanOfferCoordinator(personalHealthStore)
    /**
     * Programs, food plans and profiles are not loaded yet, so the first offer list assumes none
     * exist and has no reminded kinds. startupPlanOffersFor recomputes it with real data.
     */
    private val _uiState = MutableStateFlow(
        GymUiState(
            settings = settingsStore.load(),
            startupPlanOffers = planOfferCoordinator.startupDecision(
                settings = settingsStore.load(),
                hasWorkoutProgram = false,
                hasFoodPlan = false,
                hasProfile = false,
            ).offers,
            accountAuth = AccountAuthUiState(
                email = accountClient.savedSession?.account?.email.orEmpty(),
                account = accountClient.savedSession?.account,
            ),
        ),
    )
    val uiState: StateFlow<GymUiState> = _uiState.asStateFlow()
    /**
     * Held only in memory. Kinds marked "remind later" stay hidden from startup offers until this
     * ViewModel is recreated, while the persisted settings carry the longer-term state.
     */
    private var startupPlanOffersSuppressed = emptySet<PlanOfferKind>()

    private companion object

    private fun restoreLocalHealthDialogue(ownerId: String) {
        // A failed resume is treated like having no dialogue, so nothing is restored.
        val resumed = runCatching {
            healthDialogueCoordinator.resume(ownerId, System.currentTimeMillis())
        }.getOrNull() ?: return
        // Only dialogues still in progress are republished. Finished or idle ones stay hidden.
        if (
            resumed.state.phase in setOf(
                HealthDialoguePhase.AWAITING_CLARIFICATION,
                HealthDialoguePhase.AWAITING_REVIEW,
                HealthDialoguePhase.SAVING,
            )
        ) {
            publishLocalHealthDialogue(_uiState.value.assistantChat, null, resumed)
        }
    }

    fun openPrimaryScreen(destination: AppScreen) {
        // Every primary screen requires a signed-in account. Without one the user is sent to
        // account access and the destination is not opened.
        if (_uiState.value.accountAuth.account == null) {
            openAccountAccess()
            return
        }
        if (destination in primaryAppScreens) {
            _uiState.update { current ->
                val chat = if (destination == AppScreen.CHAT) {
                    // Entering chat always starts from an empty conversation.
                    current.assistantChat.copy(
                        error = null,
                        messages = emptyList(),
                        pendingFocus = AssistantChatFocus.GENERAL,
                    )
                } else {
                    current.assistantChat
                }
                current.copy(
                    screen = destination,
                    selectedExercise = null,
                    selectedSession = null,
                    assistantChat = chat,
                    navigationStack = emptyList(),
                    pendingNavigation = null,
                    apiError = null,
                )
            }
            // Only these tabs show Health Connect data, so only they trigger a refresh.
            if (destination in setOf(AppScreen.TODAY, AppScreen.HEALTH, AppScreen.PROGRESS, AppScreen.CALENDAR)) {
                refreshHealthConnect()
            }
            if (destination == AppScreen.ACCOUNT) {
                refreshAccountForPrimaryTab()
            }
            // The role is read after the state update, from the account already held in state.
            if (destination == AppScreen.CHAT && _uiState.value.accountAuth.account?.role == "coach") {
                refreshCoachPanel()
            }
        }
    }

    fun goBack() {
        _uiState.update(::popNavigationState)
    }

    fun doStartupPlanOffer(kind: PlanOfferKind) = handleStartupPlanOfferAction(kind, PlanOfferAction.DO_IT)

    fun remindLaterStartupPlanOffer(kind: PlanOfferKind) =
        handleStartupPlanOfferAction(kind, PlanOfferAction.REMIND_LATER)

    fun dismissStartupPlanOffer(kind: PlanOfferKind) =
        handleStartupPlanOfferAction(kind, PlanOfferAction.DISMISS_FOREVER)

    fun remindLaterAllStartupPlanOffers() {
        val current = _uiState.value
        // With no offers left, the flow still finishes so the user leaves the offers screen.
        if (current.startupPlanOffers.isEmpty()) {
            finishStartupPlanOfferFlow(current.settings)
            return
        }
        startupPlanOffersSuppressed = startupPlanOffersSuppressed + current.startupPlanOffers.map { it.kind }
        // REMIND_LATER is applied to each offered kind in order, and the result is saved once.
        val settings = current.startupPlanOffers.fold(current.settings) { value, offer ->
            planOfferCoordinator.applyAction(value, offer.kind, PlanOfferAction.REMIND_LATER)
        }
        settingsStore.savePlanOfferStateImmediately(settings)
        finishStartupPlanOfferFlow(settings)
    }

    private fun handleStartupPlanOfferAction(kind: PlanOfferKind, action: PlanOfferAction) {
        val current = _uiState.value
        // Ignores actions for kinds no longer on offer, such as a second tap after the offer was
        // already handled.
        if (current.startupPlanOffers.none { it.kind == kind }) return
        if (action == PlanOfferAction.REMIND_LATER) startupPlanOffersSuppressed = startupPlanOffersSuppressed + kind
        val settings = planOfferCoordinator.applyAction(current.settings, kind, action)
        settingsStore.savePlanOfferStateImmediately(settings)
        // The remaining offers are recomputed from the updated settings rather than just removing
        // this kind, so the coordinator decides what is still shown.
        val remaining = startupPlanOffersFor(settings, current.program, current.weeklyFoodPlan, current.fitnessProfile)
        _uiState.update { it.copy(settings = settings, startupPlanOffers = remaining) }
        when (action) {
            PlanOfferAction.DO_IT -> when (kind) {
                PlanOfferKind.WORKOUT -> openWorkoutPlanChoiceFromStartupOffer()
                PlanOfferKind.FOOD -> openFoodPlanChoiceFromStartupOffer()
            }
            // DO_IT leaves the flow open and navigates to a planner. Only the other actions finish
            // the flow, and only once nothing remains.
            PlanOfferAction.REMIND_LATER, PlanOfferAction.DISMISS_FOREVER ->
                if (remaining.isEmpty()) finishStartupPlanOfferFlow(settings)
        }
    }

    private fun openWorkoutPlanChoiceFromStartupOffer() = _uiState.update { current ->
        current.copy(
            screen = AppScreen.FIRST_RUN_PLAN_CHOICE,
            navigationStack = if (current.startupPlanOffers.isNotEmpty()) {
                current.navigationStack + AppScreen.PLAN_OFFERS
            } else {
                current.navigationStack
            },
            selectedExercise = null,
            selectedSession = null,
            workoutPlanner = current.workoutPlanner.copy(
                contentReady = false,
                error = null,
                showIntro = true,
                messages = listOf(workoutPlannerWelcomeMessage()),
                selectedDays = emptySet(),
            ),
        )
    }.also { if (accountClient.savedSession != null) refreshAccountSession() }

    private fun openFoodPlanChoiceFromStartupOffer() = _uiState.update { current ->
        current.copy(
            screen = AppScreen.FIRST_RUN_FOOD_CHOICE,
            navigationStack = if (current.startupPlanOffers.isNotEmpty()) {
                current.navigationStack + AppScreen.PLAN_OFFERS
            } else {
                current.navigationStack
            },
            selectedExercise = null,
            selectedSession = null,
            firstRunFoodChoice = current.firstRunFoodChoice.copy(
                aiFoodPlanClient.isConfigured, false, null, null, null, false, null, null,
            ),
            foodPlanner = current.foodPlanner.copy(
                contentReady = false,
                error = null,
                showIntro = true,
                messages = listOf(foodPlannerWelcomeMessage()),
            ),
        )
    }.also { if (accountClient.savedSession != null) refreshAccountSession() }

    private fun finishStartupPlanOfferFlow(settings: AppSettings) {
        val current = _uiState.value
        val remaining = startupPlanOffersFor(settings, current.program, current.weeklyFoodPlan, current.fitnessProfile)
        // Priority order: an unfinished quick profile comes first, then the learn step, then
        // coaches land on chat and everyone else on Today.
        val returnScreen = when {
            !settings.quickProfileCompleted -> AppScreen.QUICK_PROFILE
            !settings.firstRunLearnCompleted -> AppScreen.FIRST_RUN_LEARN
            current.accountAuth.account?.role == "coach" -> AppScreen.CHAT
            else -> AppScreen.TODAY
        }
        // Show the next offer if any remain; otherwise return to onboarding/content.
        _uiState.update {
            it.copy(
                settings = settings,
                screen = if (remaining.isNotEmpty()) AppScreen.PLAN_OFFERS else returnScreen,
                startupPlanOffers = remaining,
                navigationStack = emptyList(),
            )
        }
    }

    private fun startupPlanOffersFor(
        settings: AppSettings,
        program: WeeklyProgram,
        weeklyFoodPlan: WeeklyFoodPlan?,
        fitnessProfile: FitnessProfile?,
    ) = planOfferCoordinator.startupDecision(
        settings = settings,
        hasWorkoutProgram = program.scheduledDayCount > 0,
        hasFoodPlan = weeklyFoodPlan != null,
        hasProfile = fitnessProfile != null,
        startupRemindedKinds = startupPlanOffersSuppressed,
    ).offers

    fun openHealthDestination(destination: AppScreen) {
        when (destination) {
            AppScreen.SETTINGS -> openSettings()
            AppScreen.PROGRESS -> openProgress()
            AppScreen.CALENDAR -> openCalendar()
            AppScreen.JOURNAL -> openJournal()
            AppScreen.HISTORY -> openHistory()
            AppScreen.HEALTH, AppScreen.MEDICINES, AppScreen.DAILY_CHECK_IN, AppScreen.RECOVERY,
            AppScreen.HEALTH_RECORDS, AppScreen.CONNECTED_HEALTH -> {
                // Health destinations need an account, while settings, progress, calendar, journal
                // and history do not.
                if (_uiState.value.accountAuth.account == null) {
                    openAccountAccess()
                    return
                }
                _uiState.update { current ->
                    navigateTo(current, destination).copy(
                        apiError = null,
                    )
                }
                if (destination == AppScreen.CONNECTED_HEALTH || destination == AppScreen.HEALTH) {
                    refreshHealthConnect()
                }
            }
            else -> Unit
        }
    }

    private fun loadPersonalHealthForAccount(ownerId: String) {
        val result = runCatching { personalHealthStore.load(ownerId) }
        _uiState.update {
            it.copy(
                personalHealth = result.getOrElse { PersonalHealthLog() },
                personalHealthOwnerId = ownerId,
                personalHealthStorageError = result.exceptionOrNull()?.let { healthStorageMessage(true) },
                personalHealthReadFailed = result.isFailure,
            )
        }
    }

    private fun healthStorageMessage(reading: Boolean): String =
        if (_uiState.value.settings.language == AppLanguage.PERSIAN) {
            if (reading) {
                "\u062e\u0648\u0627\u0646\u062f\u0646 \u067e\u0631\u0648\u0646\u062f\u0647\u0654 \u0633\u0644\u0627\u0645\u062a \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f. \u0628\u0631\u0627\u06cc \u062d\u0641\u0638 \u062f\u0627\u062f\u0647\u200c\u0647\u0627\u060c \u0630\u062e\u06cc\u0631\u0647\u200c\u0633\u0627\u0632\u06cc \u0645\u062a\u0648\u0642\u0641 \u0627\u0633\u062a."
            } else {
                "\u0630\u062e\u06cc\u0631\u0647 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f. \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f\u061b \u062a\u063a\u06cc\u06cc\u0631 \u0634\u0645\u0627 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."
            }
        } else if (reading) {
            "Health records could not be read. Saving is paused to protect the existing file."
        } else {
            "Nothing was saved. Check the details and try again."
        }

    private fun persistPersonalHealth(change: (PersonalHealthLog) -> PersonalHealthLog): Boolean {
        val current = _uiState.value
        // With no signed-in account there is nothing to save to, so this returns false without
        // touching state.
        val ownerId = current.accountAuth.account?.id ?: return false
        // A failed read leaves an empty log in state, so saving it would overwrite the existing
        // file. Writes are refused until a successful read for this same account has been loaded.
        if (current.personalHealthReadFailed || current.personalHealthOwnerId != ownerId) return false
        return runCatching {
            val updated = change(current.personalHealth)
            personalHealthStore.save(ownerId, updated)
            _uiState.update { it.copy(personalHealth = updated, personalHealthStorageError = null) }
            // Reminders are rebuilt only after a successful save, using the settings from before
            // the change. A failure in any step sets the "not saved" message and returns false.
            medicationReminderScheduler.reschedule(
                medicines = updated.medicines,
                remindersEnabled = current.settings.medicationRemindersEnabled,
            )
        }.onFailure {
            _uiState.update { it.copy(personalHealthStorageError = healthStorageMessage(false)) }
        }.isSuccess
    }
}
