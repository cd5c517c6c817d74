package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.FitnessProfileStore
import com.torvalia.app.data.PlanOfferState
import com.torvalia.app.data.ProfileOnboardingClient
import com.torvalia.app.data.ProfileOnboardingDraft
import com.torvalia.app.data.QuickProfileStore
import com.torvalia.app.data.applyToProcessLocale
import com.torvalia.app.domain.MedicineSchedule
import com.torvalia.app.model.DailyHealthCheckIn
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineFrequency
import com.torvalia.app.model.MedicineRecord
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.QuickProfile
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the app's single UI state flow and writes settings, profiles and the personal health log
 * through the local stores. Navigation handlers replace the screen and usually clear the
 * navigation stack rather than pushing onto it.
 */
class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsStore = AppSettingsStore(application)
    private val fitnessProfileStore = FitnessProfileStore(application)
    private val quickProfileStore = QuickProfileStore(application)
    private val profileOnboardingClient = ProfileOnboardingClient()
    private val _uiState = MutableStateFlow(GymUiState())

    /**
     * Text fields are trimmed before validation, so whitespace-only input is checked as empty.
     */
    fun saveMedicine(medicine: MedicineRecord): Boolean = persistPersonalHealth { log ->
        val cleaned = medicine.copy(
            name = medicine.name.trim(),
            strength = medicine.strength.trim(),
            dose = medicine.dose.trim(),
            route = medicine.route.trim(),
            timesOfDay = if (medicine.frequency == MedicineFrequency.DAILY) {
                // Only daily medicines keep times of day; for any other frequency they are
                // cleared, so stale times never survive a frequency change.
                MedicineSchedule.normalizedTimes(medicine.timesOfDay)
            } else {
                emptyList()
            },
            instructions = medicine.instructions.trim(),
            prescriber = medicine.prescriber.trim()
        )
        // require throws when validation reports any problem, so an invalid medicine never reaches
        // the log.
        require(MedicineSchedule.validate(cleaned).isEmpty())
        val existing = log.medicines.firstOrNull { it.id == cleaned.id }
        // An edit keeps the original creation time; only a new medicine takes the one from the
        // incoming record.
        val next = existing?.let { cleaned.copy(createdAtEpochMs = it.createdAtEpochMs) } ?: cleaned
        // A new id is appended at the end, while an edit is replaced in place so list order stays
        // stable.
        log.copy(
            medicines = if (existing == null) log.medicines + next else log.medicines.map {
                if (it.id == next.id) {
                    next
                } else {
                    it
                }
            }
        )
    }

    /**
     * Throws if no medicine has this id.
     */
    fun setMedicineActive(id: String, active: Boolean): Boolean = persistPersonalHealth { log ->
        require(log.medicines.any { it.id == id })
        log.copy(medicines = log.medicines.map { medicine ->
            if (medicine.id == id) medicine.copy(active = active) else medicine
        })
    }

    fun logMedicineDose(id: String, date: Long, time: String?, status: MedicineDoseStatus, eventId: String?): Boolean = persistPersonalHealth { log ->
        MedicineSchedule.recordDose(log, id, date, time, status, eventId = eventId)
    }

    /**
     * Throws if no dose event has this id; otherwise only that event is removed.
     */
    fun clearMedicineDoseEvent(id: String): Boolean = persistPersonalHealth { log ->
        require(log.doseEvents.any { it.id == id })
        log.copy(doseEvents = log.doseEvents.filterNot { it.id == id })
    }

    /**
     * Future dates are rejected. Saving again for the same day replaces the earlier check-in, so
     * there is at most one per day, and the newest is always last.
     */
    fun saveDailyHealthCheckIn(checkIn: DailyHealthCheckIn): Boolean = persistPersonalHealth { log ->
        require(checkIn.dateEpochDay <= LocalDate.now().toEpochDay())
        log.copy(checkIns = log.checkIns.filterNot { it.dateEpochDay == checkIn.dateEpochDay } + checkIn)
    }

    fun selectWelcomeLanguage(language: AppLanguage) {
        val updated = _uiState.value.settings.copy(language = language)
        // The process locale is switched before the settings are saved and before the state is
        // published.
        applyToProcessLocale(language)
        settingsStore.save(updated)
        _uiState.update { it.copy(settings = updated) }
    }

    fun completeWelcome() {
        // Sets the first onboarding flag, clears the following ones and resets both plan offers.
        val updated = _uiState.value.settings.copy(
            true, false, false, false, false, false,
            PlanOfferState.PENDING, PlanOfferState.PENDING, false
        )
        applyToProcessLocale(updated.language)
        settingsStore.save(updated)
        _uiState.update {
            it.copy(
                screen = AppScreen.ACCOUNT_ACCESS,
                navigationStack = emptyList(),
                settings = updated
            )
        }
    }

    fun completeAccountChoice() {
        // Without a signed-in account, the user is sent back to account access and the choice flag
        // is not saved.
        if (_uiState.value.accountAuth.account == null) {
            openAccountAccess()
            return
        }
        val updated = _uiState.value.settings.copy(accountChosen = true)
        settingsStore.save(updated)
        _uiState.update {
            it.copy(
                screen = AppScreen.PROFILE_ONBOARDING,
                navigationStack = emptyList(),
                settings = updated
            )
        }
    }

    fun backFromAccountWelcome() {
        _uiState.update {
            it.copy(
                screen = AppScreen.ACCOUNT_ACCESS,
                navigationStack = emptyList(),
                accountAuth = it.accountAuth.copy(errorMessage = null)
            )
        }
    }

    fun backFromQuickProfile() {
        _uiState.update {
            it.copy(
                screen = AppScreen.ACCOUNT_WELCOME,
                navigationStack = emptyList()
            )
        }
    }

    fun backFromProfileOnboarding() {
        _uiState.update {
            it.copy(
                screen = AppScreen.ACCOUNT_WELCOME,
                navigationStack = emptyList(),
                profileOnboarding = it.profileOnboarding.copy(errorMessage = null)
            )
        }
    }

    fun openManualProfileFallback() {
        _uiState.update {
            it.copy(
                screen = AppScreen.MANUAL_PROFILE_FALLBACK,
                navigationStack = emptyList()
            )
        }
    }

    fun backFromManualProfileFallback() {
        _uiState.update {
            it.copy(
                screen = AppScreen.PROFILE_ONBOARDING,
                navigationStack = emptyList()
            )
        }
    }

    fun saveManualProfileFallback(profile: FitnessProfile) {
        fitnessProfileStore.save(profile)
        quickProfileStore.save(
            QuickProfile(
                goal = profile.goal,
                level = profile.experience,
                trainingDays = profile.trainingDays,
                equipment = profile.equipment,
                customEquipment = profile.customEquipment
            )
        )
        // Keeps the first two flags, sets the next two, clears the rest and resets both plan offers.
        val currentSettings = _uiState.value.settings
        val updatedSettings = currentSettings.copy(
            currentSettings.welcomeCompleted, currentSettings.accountChosen, true, true, false, false,
            PlanOfferState.PENDING, PlanOfferState.PENDING, false
        )
        settingsStore.save(updatedSettings)
        // Offers are computed from the settings just reset to pending, so both plans can be
        // offered again. An empty result skips straight to the learn screen.
        val offers = startupPlanOffersFor(
            updatedSettings,
            _uiState.value.program,
            _uiState.value.weeklyFoodPlan,
            profile
        )
        _uiState.update {
            it.copy(
                screen = if (offers.isNotEmpty()) AppScreen.PLAN_OFFERS else AppScreen.FIRST_RUN_LEARN,
                profileOnboarding = ProfileOnboardingUiState(
                    isConfigured = it.profileOnboarding.isConfigured,
                    messages = listOf(
                        ProfileOnboardingMessage(
                            ProfileOnboardingMessageRole.ASSISTANT,
                            "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062f\u0633\u062a\u06cc \u0634\u0645\u0627 \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a\u061b \u062f\u0631 \u0635\u0648\u0631\u062a \u0646\u06cc\u0627\u0632 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0622\u0646 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f."
                        )
                    ),
                    totalQuestions = PROFILE_ONBOARDING_QUESTIONS.size,
                    initialDraft = ProfileOnboardingDraft(
                        displayName = profile.displayName,
                        gender = profile.gender,
                        heightCm = profile.heightCm,
                        weightKg = profile.weightKg,
                        goal = profile.goal,
                        level = profile.experience,
                        currentStatus = profile.currentTrainingStatus,
                        trainingDays = profile.trainingDays,
                        equipment = profile.equipment,
                        customEquipment = profile.customEquipment,
                        targetWeightKg = profile.targetWeightKg,
                        optionalLimitations = profile.optionalLimitations,
                        ageYears = profile.ageYears,
                        bodyFatPercentage = profile.bodyFatPercentage,
                        sessionDurationMinutes = profile.sessionDurationMinutes,
                        secondaryGoal = profile.secondaryGoal,
                        structuredLimitations = profile.structuredLimitations
                    ),
                    isComplete = true
                ),
                workoutPlanner = it.workoutPlanner.copy(
                    errorMessage = null,
                    messages = listOf(workoutPlannerWelcomeMessage()),
                    showWelcome = true
                ),
                foodPlanner = it.foodPlanner.copy(errorMessage = null, messages = emptyList(), showWelcome = false),
                planOffers = offers,
                navigationStack = emptyList(),
                settings = updatedSettings,
                profile = profile,
                quickProfile = QuickProfile(
                    goal = profile.goal,
                    level = profile.experience,
                    trainingDays = profile.trainingDays,
                    equipment = profile.equipment,
                    customEquipment = profile.customEquipment
                )
            )
        }
        // Runs only after the stores and the UI state hold the new profile.
        syncAfterLocalChange()
    }

    fun backFromFirstRunPlanChoice() {
        val current = _uiState.value
        // The stack is popped first. If it is empty, a finished onboarding ends the offer flow;
        // otherwise the user goes back to onboarding.
        if (current.navigationStack.isNotEmpty()) {
            _uiState.update(::popNavigationState)
            return
        }
        if (current.settings.profileOnboardingCompleted) {
            finishStartupPlanOfferFlow(current.settings)
            return
        }
        _uiState.update {
            it.copy(
                screen = AppScreen.PROFILE_ONBOARDING,
                navigationStack = emptyList()
            )
        }
    }

    fun backFromFirstRunFoodChoice() {
        // The error is cleared on the food-choice state as it was before the pop, and that state
        // replaces whatever the popped state carried.
        _uiState.update { state ->
            val popped = if (state.navigationStack.isNotEmpty()) {
                popNavigationState(state)
            } else {
                // With nothing to pop, the user lands on the today screen.
                state.copy(screen = AppScreen.TODAY, navigationStack = emptyList())
            }
            popped.copy(
                firstRunFoodChoice = state.firstRunFoodChoice.copy(errorMessage = null)
            )
        }
    }

    fun restartProfileOnboarding() {
        _uiState.update {
            // The onboarding state is reset to defaults, and configuration is checked again,
            // before a new run starts, so no earlier messages or draft carry over.
            it.copy(
                profileOnboarding = ProfileOnboardingUiState(
                    isConfigured = profileOnboardingClient.isConfigured()
                )
            )
        }
        startProfileOnboarding()
    }
}
