/*
 * Checks that AppSettingsStore round-trips every AppSettings field and that load tolerates bad
 * stored values. The second test writes straight into the "pose_gym_settings" preferences, so it
 * also fixes the file and key names the store reads.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun settingsAreSavedAndLoaded() {
        val settings = AppSettings(
            welcomeCompleted = true,
            language = AppLanguage.ENGLISH,
            themeMode = AppThemeMode.DARK,
            textScale = AppTextScale.LARGE,
            mediaPipePoseModel = MediaPipePoseModel.LITE,
            mediaPipeFps = MediaPipeFps.FPS_15,
            workoutRemindersEnabled = true,
            workoutReminderHour = 7,
            workoutReminderMinute = 30,
            restDayRemindersEnabled = true,
            restDayReminderHour = 9,
            restDayReminderMinute = 15,
            medicationRemindersEnabled = true,
        )

        // Separate store instances save and load, so the values must come from preferences and not
        // from one object's memory.
        AppSettingsStore(context).save(settings)

        assertEquals(settings, AppSettingsStore(context).load())
    }

    @Test
    fun unknownStoredValuesFallBackAndTheLegacyPlanFlagCounts() {
        // commit writes synchronously, so the load below sees these values.
        context.getSharedPreferences("pose_gym_settings", Context.MODE_PRIVATE).edit()
            .putString("language", "KLINGON")
            .putString("mediapipe_pose_model", "HEAVY")
            .putInt("workout_reminder_hour", 31)
            .putBoolean("first_run_plan_completed", true)
            .commit()

        val loaded = AppSettingsStore(context).load()

        // Unknown enum names fall back: the language to PERSIAN and the pose model to FULL.
        assertEquals(AppLanguage.PERSIAN, loaded.language)
        assertEquals(MediaPipePoseModel.FULL, loaded.mediaPipePoseModel)
        // The stored hour of 31 is clamped to 23.
        assertEquals(23, loaded.workoutReminderHour)
        // The legacy first_run_plan_completed flag marks only the workout plan offer COMPLETED;
        // the food plan offer stays PENDING.
        assertEquals(PlanOfferState.COMPLETED, loaded.workoutPlanOfferState)
        assertEquals(PlanOfferState.PENDING, loaded.foodPlanOfferState)
    }
}
