package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AppSettings
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.applyToProcessLocale
import com.torvalia.app.data.FitnessProfileStore
import com.torvalia.app.data.HealthConnectManager
import com.torvalia.app.data.HealthConnectSnapshot
import com.torvalia.app.data.LocalAiModelManager
import com.torvalia.app.data.MedicationReminderScheduler
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.domain.AiFoodWaterAdviceState
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.domain.AiWorkoutCoachState
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.domain.PhotoTrainingCheckState
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.WaterLogEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val reminderScheduler = WorkoutReminderScheduler(application.applicationContext)
    private val medicationReminderScheduler = MedicationReminderScheduler(application.applicationContext)
    private val settingsStore = AppSettingsStore(application)
    private val localAiModelManager = LocalAiModelManager(application, settingsStore)
    private val healthConnectManager = HealthConnectManager(application)
    private val fitnessProfileStore = FitnessProfileStore(application)
    private val _uiState = MutableStateFlow(GymUiState())

    fun addWater(milliliters: Int) {
        // If constructing the entry throws for this amount, the call returns with no state change
        // and no notice.
        val entry = runCatching {
            WaterLogEntry(timestampMillis = System.currentTimeMillis(), amountMilliliters = milliliters)
        }.getOrNull() ?: return
        updateFoodWater(
            // Newest entry first, keeping at most 1000 entries.
            transform = { log -> log.copy(waterEntries = (listOf(entry) + log.waterEntries).take(1000)) },
            notice = "آب به ثبت امروز افزوده شد."
        )
    }

    fun deleteWaterEntry(id: String) {
        // An unknown id leaves the list unchanged, but the notice is still shown.
        updateFoodWater(
            transform = { log -> log.copy(waterEntries = log.waterEntries.filterNot { entry -> entry.id == id }) },
            notice = "ثبت آب حذف شد."
        )
    }

    fun openHistory() {
        _uiState.update { current ->
            navigateTo(current, AppScreen.HISTORY).copy(
                notice = null,
                startGuideRequiredForNavigation = null
            )
        }
    }

    fun openSettings() {
        openSettings(false)
    }

    /**
     * Every navigation clears the notice and any pending start-guide requirement.
     */
    fun openSettings(requestHealthConnect: Boolean) {
        _uiState.update { current ->
            navigateTo(current, AppScreen.SETTINGS).copy(
                notice = null,
                startGuideRequiredForNavigation = null,
                requestHealthConnectSettingsFocus = requestHealthConnect
            )
        }
    }

    fun openStartGuide() {
        _uiState.update { current ->
            navigateTo(current, AppScreen.START_GUIDE).copy(
                notice = null,
                startGuideRequiredForNavigation = null
            )
        }
    }

    fun openFitnessProfile() {
        _uiState.update { current ->
            navigateTo(current, AppScreen.FITNESS_PROFILE).copy(
                notice = null,
                startGuideRequiredForNavigation = null
            )
        }
    }

    fun closeFitnessProfile() {
        goBack()
    }

    fun saveFitnessProfile(profile: FitnessProfile) {
        fitnessProfileStore.save(profile)
        // Saving a profile always marks biometrics consent accepted, persisted together with the
        // profile.
        val updatedSettings = _uiState.value.settings.copy(
            biometricsConsentAccepted = true
        )
        settingsStore.save(updatedSettings)
        _uiState.update { current ->
            current.copy(
                settings = updatedSettings,
                fitnessProfile = profile
            )
        }
        // Runs last, so the sync sees the saved profile and consent.
        syncAfterLocalChange()
    }

    fun closeStartGuide() {
        goBack()
    }

    fun closeSettings() {
        // The focus request is cleared before leaving, so a later plain openSettings starts
        // without it.
        _uiState.update { current ->
            current.copy(
                requestHealthConnectSettingsFocus = false
            )
        }
        goBack()
    }

    fun updateSettings(settings: AppSettings) {
        // The locale is applied first, before the settings are saved and published.
        applyToProcessLocale(settings.language)
        settingsStore.save(settings)
        // The state still holds the old settings here, so the new ones are passed explicitly.
        reminderScheduler.reschedule(_uiState.value.program, settings)
        medicationReminderScheduler.reschedule(
            _uiState.value.personalHealth.medicines,
            settings.medicationRemindersEnabled
        )
        _uiState.update { current ->
            current.copy(
                settings = settings,
                assistantChat = current.assistantChat.copy(
                    showSpecialistActivity = settings.showAssistantSpecialistActivity
                ),
                healthConnectSnapshot = if (settings.healthConnectEnabled) {
                    // While enabled, an existing snapshot is kept; a fresh one holding only
                    // availability is created when none exists yet.
                    current.healthConnectSnapshot
                        ?: HealthConnectSnapshot(availability = healthConnectManager.availability())
                } else {
                    // Disabling replaces any previous snapshot with one holding only availability,
                    // so earlier readings are dropped.
                    HealthConnectSnapshot(availability = healthConnectManager.availability())
                },
                requestHealthConnectSettingsFocus = false,
                aiWorkoutCoach = if (settings.aiFeaturesEnabled) current.aiWorkoutCoach else AiWorkoutCoachState.Idle,
                aiNutritionEstimate = if (settings.aiFeaturesEnabled) current.aiNutritionEstimate else AiNutritionEstimateState.Idle,
                labReportExtraction = if (settings.aiFeaturesEnabled) current.labReportExtraction else LabReportExtractionState.Idle,
                aiWeeklyReview = if (settings.aiFeaturesEnabled) current.aiWeeklyReview else AiWeeklyReviewState.Idle,
                aiFoodWaterAdvice = if (settings.aiFeaturesEnabled) current.aiFoodWaterAdvice else AiFoodWaterAdviceState.Idle,
                photoTrainingCheck = if (settings.aiFeaturesEnabled) current.photoTrainingCheck else PhotoTrainingCheckState.Idle
            )
        }
        // Runs after the state update because refreshHealthConnect reads the enabled flag from the
        // current state and would return early on the old value.
        if (settings.healthConnectEnabled) {
            refreshHealthConnect()
        }
        if (settings.cloudSyncEnabled) {
            requestAutomaticSync(force = true)
        }
        if (settings.offlineAiEnabled) localAiModelManager.ensureDownloadScheduled() else localAiModelManager.cancelDownload()
    }

    fun requestOfflineAiModelDownload() {
        val settings = _uiState.value.settings
        if (!settings.offlineAiEnabled) {
            // Enabling goes through updateSettings, which saves and schedules the download;
            // returning avoids scheduling it twice.
            updateSettings(settings.copy(offlineAiEnabled = true))
            return
        }
        localAiModelManager.ensureDownloadScheduled()
    }

    fun cancelOfflineAiModelDownload() {
        localAiModelManager.cancelDownload()
    }

    fun advanceFoodLearning() {
        val settings = _uiState.value.settings
        // The position only grows here, with no upper bound; restartFoodLearning resets it to 0.
        val updatedSettings = settings.copy(
            foodLearningPosition = settings.foodLearningPosition + 1
        )
        settingsStore.save(updatedSettings)
        _uiState.update { current -> current.copy(settings = updatedSettings) }
    }

    fun restartFoodLearning() {
        val updatedSettings = _uiState.value.settings.copy(
            foodLearningPosition = 0
        )
        settingsStore.save(updatedSettings)
        _uiState.update { current -> current.copy(settings = updatedSettings) }
    }

    fun refreshHealthConnect() {
        // Does nothing while Health Connect is disabled, and no coroutine is launched.
        if (!_uiState.value.settings.healthConnectEnabled) return
        viewModelScope.launch {
            // Loading runs on the IO dispatcher; the result replaces the whole snapshot.
            val snapshot = withContext(Dispatchers.IO) { loadHealthConnectSnapshot() }
            _uiState.update { current -> current.copy(healthConnectSnapshot = snapshot) }
        }
    }

    private companion object
}
