/*
 * Searches the Learn screen for the bench press, checks that its card names its first target
 * muscle, then follows the card's details button to the move details screen and back. Each step is
 * checked against the view model's uiState, so both the current screen and the selected exercise
 * are asserted directly, not only by visible text.
 */
package com.torvalia.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.ui.AppScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Learn screen of MainActivity, opened from the More menu. */
@RunWith(RobolectricTestRunner::class)
class LearnScreenTest : AppOnPhoneTest() {
    @Test
    fun anExerciseFoundInLearnOpensItsMoveDetails() {
        val viewModel = openFromMore("یادگیری")
        assertEquals(AppScreen.LEARN, viewModel.uiState.value.screen)
        see("شناخت عضلات")

        assertTrue(screen.type("جست‌وجوی حرکت یا گروه عضلانی", ExerciseType.BENCH_PRESS.title))
        // The exercise's card names its first target.
        val target = ExerciseCatalog.exerciseTargets(ExerciseType.BENCH_PRESS).minBy { it.role.ordinal }
        see("${target.role.label}: ${target.muscle.label}")
        compose.onNode(hasContentDescription("جزئیات حرکت ${ExerciseType.BENCH_PRESS.title}")).performClick()
        screen.settle()
        assertEquals(AppScreen.MOVE_DETAILS, viewModel.uiState.value.screen)
        // The !! makes a null details state fail the test before the exercise comparison.
        assertEquals(ExerciseType.BENCH_PRESS, viewModel.uiState.value.moveDetails!!.exercise)
        screen.back()
        assertEquals(AppScreen.LEARN, viewModel.uiState.value.screen)
    }
}
