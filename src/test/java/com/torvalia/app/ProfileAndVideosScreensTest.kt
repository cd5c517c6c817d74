/*
 * Covers the fitness profile screen and the saved exercise videos screen, both opened from the
 * More menu. The profile tests check three things: a typed note lands in uiState.fitnessProfile;
 * saving without credit leads to the shop; and creditAccount lets the header's plan button reach
 * the planner. The video test writes a recording with ExerciseVideoStore before opening the
 * screen, then deletes it through the UI and its confirmation.
 */
package com.torvalia.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.data.ExerciseVideoStore
import com.torvalia.app.ui.AppScreen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The fitness profile and exercise videos screens, opened from the More menu of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ProfileAndVideosScreensTest : AppOnPhoneTest() {
    @Test
    fun theFitnessProfileIsSavedAndThePlannerAsksForCredit() {
        val viewModel = openFromMore("هدف، سطح، روزهای تمرین و تجهیزات")
        assertEquals(AppScreen.FITNESS_PROFILE, viewModel.uiState.value.screen)

        assertTrue(screen.type("محدودیت یا یادداشت اختیاری", "کمردرد خفیف"))
        tap("ذخیره و ساخت یا تنظیم برنامه")

        assertEquals("کمردرد خفیف", viewModel.uiState.value.fitnessProfile?.optionalLimitations)
        // The AI planner comes next; the stand-in's new account has no credit, so the shop opens.
        assertEquals(AppScreen.SHOP, viewModel.uiState.value.screen)
    }

    @Test
    fun theProfileHeadersPlanButtonOpensTheWorkoutPlanner() {
        val viewModel = openFromMore("هدف، سطح، روزهای تمرین و تجهیزات")
        // Credit is added so the plan button opens the planner, not the shop that the previous
        // test reaches without credit.
        creditAccount(viewModel)

        tap("برنامهٔ من")

        assertEquals(AppScreen.WORKOUT_PLANNER, viewModel.uiState.value.screen)
    }

    @Test
    fun aSavedVideoIsListedAndDeleted() {
        // A 64-byte temp file is enough for the store to save; the video content itself is never
        // checked.
        val recording = File.createTempFile("set", ".mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        ExerciseVideoStore(ApplicationProvider.getApplicationContext())
            .save(recording, "اسکوات", System.currentTimeMillis(), listOf(1_000L, 2_500L))

        openFromMore("ویدئوهای تمرین")
        see("اسکوات")
        see("2 تکرار")
        tap("حذف ویدئو")
        // Matching the text together with a click action separates the confirming button from
        // other nodes that carry the same word.
        compose.onNode(hasText("حذف") and hasClickAction()).performClick()

        see("هنوز ویدئویی ذخیره نشده است.")
        // A new store over the same context must list nothing, so the deletion reached storage and
        // not only the screen.
        assertTrue(ExerciseVideoStore(ApplicationProvider.getApplicationContext()).list().isEmpty())
    }
}
