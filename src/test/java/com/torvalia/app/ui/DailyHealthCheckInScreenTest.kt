/*
 * Compose tests for the daily check-in screen, shown in English for a fixed epoch day. Answers are
 * picked and fields reached by test tag, scrolling the lazy list first, because items off screen
 * are not composed. onSave's Boolean result decides whether the screen confirms the save or keeps
 * the draft with an error. The tests record what onSave received and how often onBack ran.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.model.DailyHealthCheckIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailyHealthCheckInScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComposeActivity(compose)

    private val day = 20_000L

    private fun show(
        existing: DailyHealthCheckIn? = null,
        onBack: () -> Unit = {},
        onSave: (DailyHealthCheckIn) -> Boolean,
    ) {
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.ENGLISH) {
                DailyHealthCheckInScreen(existing = existing, onBack = onBack, onSave = onSave, epochDay = day)
            }
        }
    }

    /** Scrolls the lazy list until the tagged node is composed. */
    private fun reach(tag: String): SemanticsNodeInteraction {
        compose.onNodeWithTag("daily-check-in-screen").performScrollToNode(hasTestTag(tag))
        return compose.onNodeWithTag(tag)
    }

    private fun choose(tag: String) = reach(tag).performClick()

    @Test
    fun checkInIsReviewedThenSavedForTheShownDay() {
        val saved = mutableListOf<DailyHealthCheckIn>()
        // The save callback records each check-in and reports success.
        show { saved += it; true }
        choose("check-in-sleep-good")
        choose("check-in-energy-low")
        choose("check-in-soreness-mild")
        reach("check-in-note").performTextInput("  long day  ")
        // The save button is reached only after review.
        reach("check-in-review").performClick()
        compose.onNodeWithText("Review your check-in").assertIsDisplayed()
        reach("check-in-save").performClick()

        // The saved check-in uses the shown day, the three chosen answers, the note trimmed of its
        // spaces, and neutral in its last field.
        assertEquals(listOf(DailyHealthCheckIn(day, "good", "low", "mild", "long day", "neutral")), saved)
        compose.onNodeWithText("Check-in saved").assertIsDisplayed()
    }

    @Test
    fun incompleteAnswersAndFailedSaveKeepTheDraftWithAnError() {
        var attempts = 0
        show { attempts++; false }
        // Reviewing with no answers shows an error and never reaches onSave.
        reach("check-in-review").performClick()
        compose.onNodeWithText("Choose an answer", substring = true).assertIsDisplayed()

        choose("check-in-sleep-poor")
        choose("check-in-energy-okay")
        choose("check-in-soreness-none")
        reach("check-in-review").performClick()
        reach("check-in-save").performClick()

        // The failed save was tried once, and the save button is still there, so the draft was
        // kept.
        assertEquals(1, attempts)
        compose.onNodeWithText("Could not save", substring = true).assertIsDisplayed()
        reach("check-in-save").assertExists()
    }

    @Test
    fun backAsksBeforeDroppingAnEditedDraftButNotAnUntouchedOne() {
        var backs = 0
        show(existing = DailyHealthCheckIn(day, "good", "high", "none"), onBack = { backs++ }) { true }
        // Back on an unchanged existing check-in leaves at once, without a prompt.
        compose.onNodeWithTag("check-in-back").performClick()
        assertEquals(1, backs)

        // After an edit, back shows the unsaved-draft prompt, and only discarding calls onBack.
        choose("check-in-sleep-mixed")
        reach("check-in-back").performClick()
        compose.onNodeWithText("Unsaved draft").assertIsDisplayed()
        compose.onNodeWithTag("check-in-discard").performClick()
        assertEquals(2, backs)
    }
}
