package com.torvalia.app.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
    @get:Rule
    val compose = createComposeRule()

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

    private fun choose(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()

    @Test
    fun checkInIsReviewedThenSavedForTheShownDay() {
        val saved = mutableListOf<DailyHealthCheckIn>()
        show { saved += it; true }
        choose("check-in-sleep-good")
        choose("check-in-energy-low")
        choose("check-in-soreness-mild")
        compose.onNodeWithTag("check-in-note").performScrollTo().performTextInput("  long day  ")
        compose.onNodeWithTag("check-in-review").performScrollTo().performClick()
        compose.onNodeWithText("Review your check-in").assertIsDisplayed()
        compose.onNodeWithTag("check-in-save").performScrollTo().performClick()

        assertEquals(listOf(DailyHealthCheckIn(day, "good", "low", "mild", "long day", "neutral")), saved)
        compose.onNodeWithText("Check-in saved").assertIsDisplayed()
    }

    @Test
    fun incompleteAnswersAndFailedSaveKeepTheDraftWithAnError() {
        var attempts = 0
        show { attempts++; false }
        compose.onNodeWithTag("check-in-review").performScrollTo().performClick()
        compose.onNodeWithText("Choose an answer", substring = true).assertIsDisplayed()

        choose("check-in-sleep-poor")
        choose("check-in-energy-okay")
        choose("check-in-soreness-none")
        compose.onNodeWithTag("check-in-review").performScrollTo().performClick()
        compose.onNodeWithTag("check-in-save").performScrollTo().performClick()

        assertEquals(1, attempts)
        compose.onNodeWithText("Could not save", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Review your check-in").assertIsDisplayed()
    }

    @Test
    fun backAsksBeforeDroppingAnEditedDraftButNotAnUntouchedOne() {
        var backs = 0
        show(existing = DailyHealthCheckIn(day, "good", "high", "none"), onBack = { backs++ }) { true }
        compose.onNodeWithTag("check-in-back").performClick()
        assertEquals(1, backs)

        choose("check-in-sleep-mixed")
        compose.onNodeWithTag("check-in-back").performScrollTo().performClick()
        compose.onNodeWithText("Unsaved draft").assertIsDisplayed()
        compose.onNodeWithTag("check-in-discard").performClick()
        assertEquals(2, backs)
    }
}
