/*
 * Wipes the view model's local stores, the coach speech, share and export file folders, reminders
 * and local AI models in one suspend call, logging out along the way.
 */
package com.torvalia.app.ui

import android.app.Application
import java.io.File

internal suspend fun GymViewModel.clearLocalData() {
        store.clear()
        historyStore.clear()
        wellnessStore.clear()
        foodWaterStore.clear()
        personalHealthStore.clearAll()
        aiWeeklyReviewStore.clear()
        progressPhotoStore.deleteAll()
        clearFiles(File(getApplication<Application>().filesDir, "coach_speech"))
        clearFiles(File(getApplication<Application>().cacheDir, "coach_share"))
        clearFiles(File(getApplication<Application>().cacheDir, "app_export"))
        settingsStore.clear()
        // runCatching swallows logout failures so the stores after it are still cleared.
        runCatching { accountClient.logout() }
        openAiUsageStore.clear()
        offlineCreditLedger.clearAll()
        fitnessProfileStore.clear()
        quickProfileStore.clear()
        templateStore.clear()
        workoutResumeStore.clear()
        reminderScheduler.cancelAll()
        localAiModelManager.clearAll()
    }
