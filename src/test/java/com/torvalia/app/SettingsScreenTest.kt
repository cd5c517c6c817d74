/*
 * Drives the settings screen through its visible labels on a Robolectric phone. Each choice is
 * checked in the view model's uiState and, where persistence matters, in a freshly loaded
 * AppSettingsStore. Every test first calls openSettingsFromMore, which asserts the SETTINGS screen
 * before returning the GymViewModel that the rest of the test reads. Tests that fetch audio grant
 * credit on the test backend and bring the phone online before tapping. Tests that check files
 * read coach_speech under filesDir or app_export under cacheDir directly.
 */
package com.torvalia.app

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.LayoutDirection
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.CloudSyncCategory
import com.torvalia.app.data.LocalAiModelDownloadStatus
import com.torvalia.app.data.AppThemeMode
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import com.torvalia.stubs.phone.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The settings screen of MainActivity, reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest : AppOnPhoneTest() {
    /** Registers in English, then opens Settings from the More menu. */
    private fun openSettingsFromMore(): GymViewModel =
        openFromMore("تنظیمات").also { assertEquals(AppScreen.SETTINGS, it.uiState.value.screen) }

    // Robolectric measures text only with its native graphics, and only measured buttons overflow a row.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun languageAndThemeChoicesApply() {
        val viewModel = openSettingsFromMore()
        // Before any language tap, the reminder row is laid out left to right, which gives the
        // later right-to-left check something to change from.
        assertEquals(LayoutDirection.Ltr, layoutDirectionOf("یادآوری تمرین"))

        tap("فارسی")
        assertEquals(AppLanguage.PERSIAN, viewModel.uiState.value.settings.language)
        // Choosing Persian stores the language and also flips the composition to right-to-left,
        // without reopening the screen.
        assertEquals(LayoutDirection.Rtl, layoutDirectionOf("یادآوری تمرین"))

        tap("تیره")
        assertEquals(AppThemeMode.DARK, viewModel.uiState.value.settings.themeMode)

        // The language row wraps on this 320 dp screen, so its last choice shows and can be tapped.
        compose.onNode(hasText("العربية")).assertIsDisplayed()
        tap("العربية")
        assertEquals(AppLanguage.ARABIC, viewModel.uiState.value.settings.language)
    }

    @Test
    fun resettingOnlySettingsRestoresTheThemeAndKeepsTheLanguage() {
        val viewModel = openSettingsFromMore()
        // Dark is chosen first so the reset has a non-default theme to undo.
        tap("تیره")

        // The settings end with the product's about section.
        see("توسعه‌دهنده: کیان")
        tap("بازنشانی فقط تنظیمات")
        see("تنظیمات به حالت اولیه برگردند؟")
        // The confirm button's label also appears inside the label of the row that opened the
        // dialog, so only an exact match picks the button.
        tapExactly("بازنشانی")

        // After the reset the theme is back to LIGHT, the language is still ENGLISH and the screen
        // stays on SETTINGS.
        assertEquals(AppThemeMode.LIGHT, viewModel.uiState.value.settings.themeMode)
        assertEquals(AppLanguage.ENGLISH, viewModel.uiState.value.settings.language)
        assertEquals(AppScreen.SETTINGS, viewModel.uiState.value.screen)
    }

    @Test
    fun offlineModelDownloadStopsAndOnWifiEndsAtTheAppsHttpsCheck() {
        val viewModel = openSettingsFromMore()
        // The download that the start scheduled waits for an unmetered network.
        tap("توقف دریافت")
        see("نصب نشده")

        // The phone joins an unmetered Wi-Fi network (stubs/phone), which WorkManager hears of through
        // its callbacks once the download waits for it.
        tap("دریافت مدل")
        // The condition brings the phone online again on every poll, so the network is present
        // whenever WorkManager checks. The wait ends, within 20 seconds, once the notice with code
        // 200 shows.
        compose.waitUntil(20_000) {
            scenario.onActivity(Phone::online)
            screen.shows("مدل هوش مصنوعی محلی هنوز نصب نشده است؛ کد 200")
        }

        // The backend stand-in here serves plain http; the model workers fetch over https only.
        assertEquals(LocalAiModelDownloadStatus.FAILED, viewModel.uiState.value.localAiModel.status)
        // errorCode gives the reason behind the FAILED status.
        assertEquals("https_required", viewModel.uiState.value.localAiModel.errorCode)
    }

    @Test
    fun theProgramsCoachVoicesDownloadUntilStopped() {
        openSettingsFromMore()
        // Credit is granted on the backend before any voice is fetched.
        backend.grantCredit("09120000001", 50_000)
        scenario.onActivity(Phone::online)
        // Downloaded voices are stored as files in coach_speech, so the file count measures
        // progress.
        val voices = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "coach_speech")

        // The button may lie below the visible area, so it is scrolled into view before the click.
        compose.onNode(hasText("دریافت صداهای برنامه")).performScrollTo().performClick()
        // A null list, before the directory exists, counts as zero. The stop comes only once three
        // files exist, so it interrupts a download that has already made progress.
        compose.waitUntil(10_000) { (voices.list()?.size ?: 0) >= 3 }
        tap("توقف دریافت")

        see("دریافت صداها متوقف شد.")
        // The count shown must equal the files on disk at the time of the check.
        see("صداهای برنامه روی گوشی: ${voices.list()!!.size} از")
        see("دریافت صداهای برنامه")
    }

    @Test
    fun aCoachMessagePlaysAndIsRecordedThroughTheMicrophone() {
        openSettingsFromMore()
        backend.grantCredit("09120000001", 50_000)
        scenario.onActivity(Phone::online)

        tapExactly("پخش")
        see("در حال پخش پیام.")

        // RECORD_AUDIO is granted through Robolectric's shadow application, so recording starts
        // without a permission dialog.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tap("ضبط با صدای من")
        see("در حال ضبط صدای شما…")
        tap("پایان ضبط")
        // Robolectric's MediaRecorder writes no audio, so there is no recording to keep.
        see("ضبط ذخیره نشد.")
    }

    @Test
    fun workoutRemindersTurnOn() {
        val viewModel = openSettingsFromMore()
        // Reminders start off; one tap turns on workout reminders only, and rest-day reminders
        // stay off.
        assertFalse(viewModel.uiState.value.settings.workoutRemindersEnabled)

        tap("یادآوری تمرین")

        assertTrue(viewModel.uiState.value.settings.workoutRemindersEnabled)
        assertFalse(viewModel.uiState.value.settings.restDayRemindersEnabled)
    }

    @Test
    fun voiceCoachTurnsOffAndStaysOff() {
        val viewModel = openSettingsFromMore()
        // Voice guidance starts on, so a single tap on the row turns it off.
        assertTrue(viewModel.uiState.value.settings.voiceGuidanceEnabled)

        tap("مربی صوتی")

        assertFalse(viewModel.uiState.value.settings.voiceGuidanceEnabled)
        // A new AppSettingsStore reloads from storage, which shows the change was saved and not
        // only held in uiState.
        assertFalse(AppSettingsStore(ApplicationProvider.getApplicationContext()).load().voiceGuidanceEnabled)
    }

    @Test
    fun progressPhotosLeaveTheCloudSync() {
        val viewModel = openSettingsFromMore()

        tap("عکس‌های پیشرفت")

        // The tap removes only the progress-photos id from the default set. The same set must be
        // found both in memory and on disk.
        val expected = CloudSyncCategory.DEFAULT_IDS - CloudSyncCategory.PROGRESS_PHOTOS.stableId
        assertEquals(expected, viewModel.uiState.value.settings.cloudSyncCategories)
        assertEquals(expected, AppSettingsStore(ApplicationProvider.getApplicationContext()).load().cloudSyncCategories)
    }

    @Test
    fun exportMyDataHandsAJsonFileToTheShareSheet() {
        openSettingsFromMore()

        tap("خروجی داده")

        see("خروجی JSON آماده شد. پیش از اشتراک‌گذاری، مقصد را بررسی کنید.")
        // nextStartedActivity returns the intent the app started: a chooser that wraps the
        // ACTION_SEND.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/json", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream is a content URI of the app's share authority rather than a file path.
        assertEquals("com.torvalia.app.coachshare", uri.authority)
        // The URI's last path segment is the file name inside cacheDir/app_export, so the export
        // is read straight from disk.
        val file = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "app_export/" + uri.lastPathSegment)
        // Parsing throws if the file is not a JSON object, and that fails the test.
        JSONObject(file.readText())
    }

    @Test
    fun clearingTheCoachVoiceCacheKeepsPersonalRecordings() {
        openSettingsFromMore()
        val directory = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "coach_speech").apply { mkdirs() }
        val cue = File(directory, "cue.mp3").apply { writeBytes(ByteArray(10)) }
        // The content is irrelevant; the two files differ only in name and extension.
        val personal = File(directory, "mine.m4a").apply { writeBytes(ByteArray(10)) }

        tap("پاک‌کردن فایل‌های صوتی ذخیره‌شده")
        see("پاک‌کردن کش صدای مربی؟")
        tap("پاک کن")

        see("کش صدای مربی پاک شد؛ صداهای شخصی باقی ماندند.")
        // Clearing deletes the cached cue but keeps the personal recording in the same directory.
        assertFalse(cue.exists())
        assertTrue(personal.exists())
    }
}
