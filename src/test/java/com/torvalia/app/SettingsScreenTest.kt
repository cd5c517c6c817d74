package com.torvalia.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.unit.LayoutDirection
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.CloudSyncCategory
import com.torvalia.app.data.AppThemeMode
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The settings screen of MainActivity, reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest : AppOnPhoneTest() {
    /** Registers in English, then opens Settings from the More menu. */
    private fun openSettingsFromMore(): GymViewModel =
        openFromMore("تنظیمات").also { assertEquals(AppScreen.SETTINGS, it.uiState.value.screen) }

    @Test
    fun languageAndThemeChoicesApply() {
        val viewModel = openSettingsFromMore()
        assertEquals(LayoutDirection.Ltr, layoutDirectionOf("یادآوری تمرین"))

        tap("فارسی")
        assertEquals(AppLanguage.PERSIAN, viewModel.uiState.value.settings.language)
        assertEquals(LayoutDirection.Rtl, layoutDirectionOf("یادآوری تمرین"))

        tap("تیره")
        assertEquals(AppThemeMode.DARK, viewModel.uiState.value.settings.themeMode)
    }

    @Test
    fun workoutRemindersTurnOn() {
        val viewModel = openSettingsFromMore()
        assertFalse(viewModel.uiState.value.settings.workoutRemindersEnabled)

        tap("یادآوری تمرین")

        assertTrue(viewModel.uiState.value.settings.workoutRemindersEnabled)
        assertFalse(viewModel.uiState.value.settings.restDayRemindersEnabled)
    }

    @Test
    fun voiceCoachTurnsOffAndStaysOff() {
        val viewModel = openSettingsFromMore()
        assertTrue(viewModel.uiState.value.settings.voiceGuidanceEnabled)

        tap("مربی صوتی")

        assertFalse(viewModel.uiState.value.settings.voiceGuidanceEnabled)
        assertFalse(AppSettingsStore(ApplicationProvider.getApplicationContext()).load().voiceGuidanceEnabled)
    }

    @Test
    fun progressPhotosLeaveTheCloudSync() {
        val viewModel = openSettingsFromMore()

        tap("عکس‌های پیشرفت")

        val expected = CloudSyncCategory.DEFAULT_IDS - CloudSyncCategory.PROGRESS_PHOTOS.stableId
        assertEquals(expected, viewModel.uiState.value.settings.cloudSyncCategories)
        assertEquals(expected, AppSettingsStore(ApplicationProvider.getApplicationContext()).load().cloudSyncCategories)
    }

    @Test
    fun exportMyDataHandsAJsonFileToTheShareSheet() {
        openSettingsFromMore()

        tap("خروجی داده")

        see("خروجی JSON آماده شد. پیش از اشتراک‌گذاری، مقصد را بررسی کنید.")
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/json", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.torvalia.app.coachshare", uri.authority)
        val file = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "app_export/" + uri.lastPathSegment)
        JSONObject(file.readText())
    }

    @Test
    fun clearingTheCoachVoiceCacheKeepsPersonalRecordings() {
        openSettingsFromMore()
        val directory = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "coach_speech").apply { mkdirs() }
        val cue = File(directory, "cue.mp3").apply { writeBytes(ByteArray(10)) }
        val personal = File(directory, "mine.m4a").apply { writeBytes(ByteArray(10)) }

        tap("پاک‌کردن فایل‌های صوتی ذخیره‌شده")
        see("پاک‌کردن کش صدای مربی؟")
        tap("پاک کن")

        see("کش صدای مربی پاک شد؛ صداهای شخصی باقی ماندند.")
        assertFalse(cue.exists())
        assertTrue(personal.exists())
    }
}
