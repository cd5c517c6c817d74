/*
 * Works the body journal, opened from the More menu, through its forms for bodyweight,
 * measurements, nutrition targets and intake, cardio, progress photos, sharing and the smart meal
 * estimate. Each result is checked in the view model's journal state and on screen.
 * importFrontPhoto imports a blank PNG from the cache as a front photo, and the gallery and coach
 * share tests reuse it. Sharing is checked two ways: as an entry's policy naming one selected
 * account, and as a chooser wrapping a multi-item send whose single stream names a file in the
 * cache.
 */
package com.torvalia.app

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.model.BodyMeasurementType
import com.torvalia.app.model.CardioActivity
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.ProgressPhotoAngle
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import com.torvalia.app.ui.journalDateLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The body journal of MainActivity, reached from the More menu. */
@RunWith(RobolectricTestRunner::class)
class JournalScreenTest : AppOnPhoneTest() {
    /**
     * Fails at once if the More entry does not land on the journal screen.
     */
    private fun openJournal(): GymViewModel =
        openFromMore("دفتر بدن").also { assertEquals(AppScreen.JOURNAL, it.uiState.value.screen) }

    @Test
    fun bodyWeightIsLoggedAndItsNoticeCleared() {
        val viewModel = openJournal()
        assertTrue(screen.type("Bodyweight (kg)", "82.5"))
        tapExactly("Log")

        assertEquals(82.5, viewModel.uiState.value.journal.bodyWeightEntries.single().weightKg, 0.0)
        see("82.5 kg")
        see("وزن بدن به‌صورت خصوصی روی این دستگاه ذخیره شد.")
        tapExactly("Dismiss")
        // Dismissing clears the notice in the view model's state, not only on screen.
        assertNull(viewModel.uiState.value.journalNotice)
    }

    @Test
    fun waistAndChestAreSavedAsOneMeasurement() {
        val viewModel = openJournal()
        assertTrue(screen.type("کمر", "85"))
        assertTrue(screen.type("سینه", "100"))
        tapExactly("ثبت")

        // One press saves both fields into a single entry, mapped here from measurement type to
        // centimetres.
        val values = viewModel.uiState.value.journal.measurementEntries.single().values.associate { it.type to it.centimeters }
        assertEquals(mapOf(BodyMeasurementType.WAIST to 85.0, BodyMeasurementType.CHEST to 100.0), values)
    }

    @Test
    fun todaysNutritionIsShownAgainstTheTargets() {
        val viewModel = openJournal()
        assertTrue(screen.type("Target calories (kcal)", "2200"))
        assertTrue(screen.type("Target protein (g)", "150"))
        tapExactly("Save")
        assertTrue(screen.type("Today's calories (kcal)", "1800"))
        assertTrue(screen.type("Today's protein (g)", "120"))
        tapExactly("Log today")

        val journal = viewModel.uiState.value.journal
        assertEquals(2200, journal.nutritionTargets?.caloriesKcal)
        assertEquals(1800, journal.nutritionEntries.single().caloriesKcal)
        // The labels pair today's logged values with the saved targets: 1800 of 2200 kcal and 120
        // of 150 g protein.
        see("Calories: 1800 / 2200 kcal")
        see("Protein: 120 / 150 g")
    }

    @Test
    fun aThirtyMinuteRunIsLogged() {
        val viewModel = openJournal()
        tapExactly(CardioActivity.OUTDOOR_RUN.label)
        // Picking the outdoor run first sets the activity, and the minutes field then gives the 30
        // min duration shown beside its label.
        assertTrue(screen.type("دقیقه", "30"))
        tapExactly("Add")

        val entry = viewModel.uiState.value.journal.cardioEntries.single()
        assertEquals(CardioActivity.OUTDOOR_RUN, entry.activity)
        assertEquals(30, entry.durationMinutes)
        see("دویدن بیرون · 30 min")
    }

    /** Imports a picture as a front progress photo, the picker answered as the phone's gallery does. */
    private fun importFrontPhoto() {
        lateinit var picture: Uri
        scenario.onActivity { activity ->
            val file = File(activity.cacheDir, "front.png")
            // The bitmap is never painted, so the file is a blank 30×40 PNG; its content is not
            // checked anywhere in these tests.
            file.outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            picture = Uri.fromFile(file)
        }
        tapExactly("Import photo")
        answer(Intent.ACTION_GET_CONTENT, Intent().setData(picture))
        see("Use Front, Side, Back, or Other labels so comparisons stay organized.")
        tapExactly(ProgressPhotoAngle.FRONT.label)
        tapExactly("Save")
        // The helper returns only once the import notice appears, so callers can read the new
        // photo from state right away.
        assertTrue(screen.waitFor("عکس خصوصی وارد شد"))
    }

    @Test
    fun aPictureImportedAsFrontShowsInTheProgressPhotosGalleryAndTimeline() {
        val viewModel = openJournal()
        importFrontPhoto()

        assertEquals(ProgressPhotoAngle.FRONT, viewModel.uiState.value.journal.progressPhotos.single().angle)
        see(ProgressPhotoAngle.FRONT.label + " · ")

        // The progress screen shows it in its gallery, opening the photo, and in its timeline.
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tapMore()
        tap("روند پیشرفت")
        see("Photo: " + ProgressPhotoAngle.FRONT.label)
        tap(ProgressPhotoAngle.FRONT.label + " · ")
        see("Close")
    }

    @Test
    fun aBodyweightIsSharedWithOneSelectedAccount() {
        val viewModel = openJournal()
        assertTrue(screen.type("Bodyweight (kg)", "82.5"))
        tapExactly("Log")
        tapExactly("Change")
        tapExactly("Selected people")
        // The ID is typed with a space on each side, and the saved policy holds it without them,
        // so recipient input is trimmed before it is stored.
        assertTrue(screen.type("Add another account ID", " 6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40 "))
        tapExactly("Add recipient")
        tapExactly("Save")

        assertEquals(
            SharePolicy.selected(listOf("6f1c2a9e-0b7d-4c1e-9a55-3d2f8e7b1c40")),
            viewModel.uiState.value.journal.bodyWeightEntries.single().sharing,
        )
        see("Sharing updated. Private is the default.")
        see("Selected people (1)")
    }

    @Test
    fun aProgressPhotoIsSharedWithACoachThroughTheShareSheet() {
        val viewModel = openJournal()
        importFrontPhoto()
        val photo = viewModel.uiState.value.journal.progressPhotos.single()
        tapExactly("Share with a coach")
        // The picker row is matched by the photo's angle and its journalDateLabel date, so the
        // expected text follows the saved timestamp.
        tapExactly("${photo.angle.label} · ${journalDateLabel(photo.takenAtEpochMs)}")
        tapExactly("Review")
        see("The receiving app or person may save or forward what you share.")
        tapExactly("Share")

        // The share goes out as a chooser around a send-multiple intent. Its text names one
        // attached photo, and its one stream Uri, under the coachshare authority, points to a file
        // that exists under cache/coach_share.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("در حال پیوست 1 عکس انتخاب‌شده"))
        val uri = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
        assertEquals("com.torvalia.app.coachshare", uri.authority)
        assertTrue(File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "coach_share/" + uri.lastPathSegment).isFile)
    }

    @Test
    fun theSmartMealEstimateOfADescriptionIsShownAndCleared() {
        val viewModel = openJournal()
        creditAccount(viewModel)
        tapExactly("Smart meal estimate")
        assertTrue(screen.type("Meal description", "rice and an apple"))
        tapExactly("Estimate")
        see("Apple · 1 medium · 95 kcal")
        tapExactly("Clear")

        assertEquals(AiNutritionEstimateState.Idle, viewModel.uiState.value.aiNutritionEstimate)
        assertFalse(screen.shows("Apple · 1 medium"))
    }
}
