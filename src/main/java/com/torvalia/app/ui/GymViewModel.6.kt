package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.FitnessProfileStore
import com.torvalia.app.data.PlanOfferState
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.QuickProfileStore
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.QuickProfile
import com.torvalia.app.model.RoutineItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsStore = AppSettingsStore(application)
    private val fitnessProfileStore = FitnessProfileStore(application)
    private val quickProfileStore = QuickProfileStore(application)
    private val accountClient = TorvaLiaAccountClient()

    private val _uiState = MutableStateFlow(
        GymUiState(
            accountAuth = AccountAuthUiState(),
        ),
    )

    private companion object

    fun confirmProfileOnboarding() {
        val state = _uiState.value
        val previous = state.profileOnboarding
        val draft = previous.draft
        val goal = draft.goal
        val experience = draft.experience
        val currentTrainingStatus = draft.currentTrainingStatus
        val gender = draft.gender
        val ageYears = draft.ageYears
        val heightCm = draft.heightCm
        val weightKg = draft.weightKg
        val sessionMinutes = draft.sessionDurationMinutes
        // Rejects the draft unless it is marked complete and every required field is set. The null
        // checks also let the values below be used as non-null. Equipment, target weight, body
        // fat, secondary goal and limitations are optional and pass through unchecked.
        if (
            !previous.isComplete ||
            goal == null ||
            experience == null ||
            currentTrainingStatus == null ||
            gender == null ||
            ageYears == null ||
            heightCm == null ||
            weightKg == null ||
            sessionMinutes == null ||
            draft.trainingDays.isEmpty() ||
            draft.displayName.isNullOrBlank()
        ) {
            _uiState.update {
                it.copy(
                    profileOnboarding = it.profileOnboarding.copy(
                        errorMessage = "پروفایل هنوز کامل نیست؛ لطفاً به پرسش‌های باقی‌مانده پاسخ دهید.",
                    ),
                )
            }
            return
        }
        // Any exception thrown while building the profile becomes a form error instead of a crash.
        // Nothing is saved on this path.
        val profile = runCatching {
            FitnessProfile(
                goal = goal,
                experience = experience,
                currentTrainingStatus = currentTrainingStatus,
                trainingDays = draft.trainingDays,
                equipment = draft.equipment,
                targetWeightKg = draft.targetWeightKg,
                optionalLimitations = draft.optionalLimitations,
                customEquipment = draft.customEquipment,
                displayName = draft.displayName.orEmpty().trim(),
                gender = gender,
                heightCm = heightCm,
                currentWeightKg = weightKg,
                ageYears = ageYears,
                bodyFatPercent = draft.bodyFatPercentage,
                preferredSessionMinutes = sessionMinutes,
                secondaryGoal = draft.secondaryGoal,
                structuredLimitations = draft.structuredLimitations,
            )
        }.getOrElse {
            _uiState.update {
                it.copy(
                    profileOnboarding = it.profileOnboarding.copy(
                        errorMessage = "مقادیر پروفایل معتبر نیستند؛ لطفاً آن‌ها را اصلاح کنید.",
                    ),
                )
            }
            return
        }
        // Both stores are written before settings, so the saved quick profile always matches the
        // fields of the saved full profile.
        fitnessProfileStore.save(profile)
        quickProfileStore.save(
            QuickProfile(
                goal = profile.goal,
                experience = profile.experience,
                trainingDays = profile.trainingDays,
                equipment = profile.equipment,
                customEquipment = profile.customEquipment,
            ),
        )
        // The plan and nutrition offers are reset to PENDING and marked unshown, so the new
        // profile gets fresh startup offers. The dashboard tour is also reset, so it shows again
        // after onboarding.
        val nextSettings = state.settings.copy(
            hasSeenWelcome = true,
            hasSeenQuickProfile = true,
            planOfferShown = false,
            nutritionPreferenceOfferShown = false,
            planOfferState = PlanOfferState.PENDING,
            nutritionPreferenceOfferState = PlanOfferState.PENDING,
            hasSeenDashboardTour = false,
        )
        settingsStore.save(nextSettings)
        // Must use nextSettings rather than state.settings, so the offers are worked out from the
        // just-reset PENDING states.
        val startupOffers = startupPlanOffersFor(
            settings = nextSettings,
            program = state.program,
            weeklyFoodPlan = state.weeklyFoodPlan,
            fitnessProfile = profile,
        )
        // Goes to PLAN_OFFERS only when at least one startup offer exists, and to FIRST_RUN_LEARN
        // otherwise. The planner state is set up as a new-user setup that starts from its welcome
        // message.
        _uiState.update {
            it.copy(
                settings = nextSettings,
                fitnessProfile = profile,
                quickProfile = QuickProfile(
                    goal = profile.goal,
                    experience = profile.experience,
                    trainingDays = profile.trainingDays,
                    equipment = profile.equipment,
                    customEquipment = profile.customEquipment,
                ),
                profileOnboarding = it.profileOnboarding.copy(errorMessage = null),
                startupPlanOffers = startupOffers,
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    isNewUserSetup = true,
                    messages = listOf(workoutPlannerWelcomeMessage()),
                ),
                foodPlanner = it.foodPlanner.copy(
                    errorMessage = null,
                    detailsCollapsed = false,
                    messages = emptyList(),
                ),
                firstRunBudgetOffers = emptyList(),
                screen = if (startupOffers.isEmpty()) AppScreen.FIRST_RUN_LEARN else AppScreen.PLAN_OFFERS,
            )
        }
        // Runs only after local storage and UI state are both updated, so the sync sees the new
        // profile.
        syncAfterLocalChange()
    }

    /**
     * Clears any first-run budget offers so they do not linger when returning to the quick
     * profile.
     */
    fun backFromFirstRunLearn() {
        _uiState.update {
            it.copy(
                screen = AppScreen.QUICK_PROFILE,
                firstRunBudgetOffers = emptyList(),
            )
        }
    }

    /**
     * Saves only the quick profile. The full fitness profile in state and storage is left
     * unchanged.
     */
    fun saveQuickProfile(profile: QuickProfile) {
        quickProfileStore.save(profile)
        val originalSettings = _uiState.value.settings
        val nextSettings = originalSettings.copy(
            hasSeenWelcome = true,
            hasSeenQuickProfile = true,
            hasSeenDashboardTour = false,
        )
        settingsStore.save(nextSettings)
        _uiState.update {
            it.copy(
                settings = nextSettings,
                quickProfile = profile,
                screen = AppScreen.FIRST_RUN_LEARN,
            )
        }
    }

    fun skipQuickProfile() {
        val nextSettings = _uiState.value.settings.copy(
            hasSeenWelcome = true,
            hasSeenQuickProfile = true,
            hasSeenDashboardTour = false,
        )
        settingsStore.save(nextSettings)
        _uiState.update {
            it.copy(
                settings = nextSettings,
                screen = AppScreen.FIRST_RUN_LEARN,
            )
        }
    }

    /**
     * Marks the tour as seen before landing on TODAY, so the first-run flow does not show again.
     */
    fun finishFirstRunLearn() {
        val nextSettings = _uiState.value.settings.copy(
            hasSeenDashboardTour = true,
        )
        settingsStore.save(nextSettings)
        _uiState.update {
            it.copy(
                settings = nextSettings,
                firstRunBudgetOffers = emptyList(),
                screen = AppScreen.TODAY,
            )
        }
        syncAfterLocalChange()
    }

    fun openAssistantChat(focus: AssistantChatFocus = AssistantChatFocus.GENERAL) {
        // Chat requires a saved account session. Without one, the user is sent to account access
        // and nothing else changes.
        if (accountClient.getSavedSession() == null) {
            openAccountAccess()
            return
        }
        _uiState.update {
            navigateTo(it, AppScreen.CHAT).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
                assistantChat = it.assistantChat.copy(
                    pendingImages = emptyList(),
                    errorMessage = null,
                    focus = focus,
                ),
            )
        }
        refreshHealthConnect()
        // The coach panel is refreshed only for accounts whose role is exactly "coach".
        if (_uiState.value.accountAuth.account?.role == "coach") refreshCoachPanel()
    }

    fun openAssistantChatWithExerciseVideo(images: List<String>, exerciseTitle: String) {
        // With no images there is nothing to review, so navigation and sending are both skipped.
        if (images.isEmpty()) return
        // Video review needs positive credit. Without it, the user goes to the shop before any
        // navigation or message.
        if (!_uiState.value.accountAuth.hasPositiveCredit) {
            openShop()
            return
        }
        _uiState.update {
            navigateTo(it, AppScreen.CHAT).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
                assistantChat = it.assistantChat.copy(
                    pendingImages = emptyList(),
                    errorMessage = null,
                    focus = AssistantChatFocus.WORKOUT,
                ),
            )
        }
        // The title is cut to 80 characters so a long exercise name cannot bloat the prompt.
        sendAssistantChatMessage(
            message = "این ویدئوی حرکت «${exerciseTitle.take(80)}» را فقط از نظر نشانه‌های قابل مشاهدهٔ اجرای تمرین بررسی کن.",
            images = images,
        )
    }

    fun openRoutine() {
        _uiState.update {
            navigateTo(it, AppScreen.ROUTINE).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
            )
        }
        refreshHealthConnect()
    }

    fun openWorkoutPlanner() {
        // The credit check comes before navigation, so the planner screen is never opened without
        // positive credit.
        if (!_uiState.value.accountAuth.hasPositiveCredit) {
            openShop()
            return
        }
        _uiState.update {
            navigateTo(it, AppScreen.WORKOUT_PLANNER).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    detailsCollapsed = false,
                    isNewUserSetup = false,
                    messages = listOf(workoutPlannerWelcomeMessage()),
                    streamingMessageIds = emptySet(),
                ),
            )
        }
        // The account is refreshed only when a saved session exists, so signed-out users trigger
        // no request.
        if (accountClient.getSavedSession() != null) refreshAccountSession()
    }

    /**
     * Unlike openWorkoutPlanner, there is no credit check here, and the planner is flagged as
     * new-user setup.
     */
    fun openWorkoutPlannerFromFirstRun() {
        _uiState.update {
            navigateTo(it, AppScreen.WORKOUT_PLANNER).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    detailsCollapsed = false,
                    isNewUserSetup = true,
                    messages = listOf(workoutPlannerWelcomeMessage()),
                    streamingMessageIds = emptySet(),
                ),
            )
        }
        if (accountClient.getSavedSession() != null) refreshAccountSession()
    }

    fun openWorkoutPlanChoice() {
        _uiState.update {
            navigateTo(it, AppScreen.WORKOUT_PLAN_CHOICE).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
            )
        }
    }

    fun closeWorkoutPlanner() {
        goBack()
    }

    fun openMuscleExplorer() {
        _uiState.update {
            navigateTo(it, AppScreen.MUSCLE_EXPLORER).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
            )
        }
    }

    fun closeMuscleExplorer() {
        goBack()
    }

    fun openMore() {
        _uiState.update {
            navigateTo(it, AppScreen.MORE).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
            )
        }
    }

    fun closeMore() {
        goBack()
    }

    fun openMoveDetails(item: RoutineItem) {
        _uiState.update {
            navigateTo(it, AppScreen.MOVE_DETAILS).copy(
                priceTimelineProfileId = null,
                shopPricesPage = null,
                selectedMove = item,
            )
        }
    }

    fun closeMoveDetails() {
        // Pops navigation and clears selectedMove in one update, so the details screen's item is
        // never left set after closing.
        _uiState.update { popNavigationState(it).copy(selectedMove = null) }
    }
}
