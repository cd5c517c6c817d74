package com.torvalia.app

import androidx.test.core.app.ActivityScenario
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The workout, practice, summary and history screens of MainActivity, with a leg press logged by hand. */
@RunWith(RobolectricTestRunner::class)
class WorkoutScreensTest : AppOnPhoneTest() {
    /** Registers with credit for a workout day and plans Monday: leg press (logged by hand), 2 sets of 10. */
    private fun mondayLegPressWithCredit(): GymViewModel {
        val viewModel = registerInEnglish()
        backend.grantCredit("09120000001", 2_000_000L)
        scenario.onActivity {
            viewModel.addExercise(WorkoutDay.MONDAY, ExerciseType.LEG_PRESS)
            val item = viewModel.uiState.value.program.routineFor(WorkoutDay.MONDAY).single()
            viewModel.updateSets(WorkoutDay.MONDAY, item.id, 2)
            viewModel.refreshAccountStatus()
        }
        repeat(50) { if (viewModel.uiState.value.accountAuth.account!!.creditBalanceRials <= 0L) screen.settle(200) }
        scenario.onActivity {
            viewModel.openPrimaryScreen(AppScreen.TODAY)
            viewModel.selectDay(WorkoutDay.MONDAY)
        }
        return viewModel
    }

    /** Finishes the current set and logs it as 8 reps with 20 kg, RIR 2. */
    private fun logSet() {
        tap("پایان و ثبت ست")
        assertTrue(screen.type("Actual reps", "8"))
        assertTrue(screen.type("External load", "20"))
        assertTrue(screen.type("RIR", "2"))
        tap("ثبت ست")
    }

    @Test
    fun workoutLoggedByHandEndsInTheSummaryAndHistory() {
        val viewModel = mondayLegPressWithCredit()
        tap("Start workout")
        assertEquals(AppScreen.WORKOUT, viewModel.uiState.value.screen)
        see("ست 1 از 2")
        tap("+۱ تکرار دستی")
        see("1 / 10")
        logSet()
        tap("Begin set")
        see("ست 2 از 2")

        // Paused, the manual rep is refused until the workout continues.
        tap("مکث")
        assertTrue(viewModel.uiState.value.workout!!.isPaused)
        tap("+۱ تکرار دستی")
        see("0 / 10")
        tap("ادامه تمرین")
        assertFalse(viewModel.uiState.value.workout!!.isPaused)
        logSet()

        assertEquals(AppScreen.SUMMARY, viewModel.uiState.value.screen)
        see("تکرارها: 16")
        see("ست‌ها: 2 از 2")
        see("پرس پا · ست 2: 8 × 20 kg · RIR 2")
        tap("بازگشت به برنامه")
        tap("More")
        tap("تاریخچه تمرین")
        assertEquals(AppScreen.HISTORY, viewModel.uiState.value.screen)
        see("پرس پا: 8×20 kg · 8×20 kg")
    }

    @Test
    fun endedWorkoutKeepsItsSetsAndIsOfferedForResumeAfterARestart() {
        val viewModel = mondayLegPressWithCredit()
        tap("Start workout")
        logSet()
        tap("End & save logged workout")
        see("Stop workout?")
        tap("Stop and save")
        assertEquals(AppScreen.TODAY, viewModel.uiState.value.screen)
        val partial = viewModel.uiState.value.history.single()
        assertFalse(partial.isCompleted)
        assertEquals(listOf(8), partial.sets.map { it.completedReps })

        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        screen = PhoneScreen(compose, scenario)
        val restarted = viewModel()
        scenario.onActivity { restarted.openPrimaryScreen(AppScreen.TODAY) }
        tap("ادامه تمرین ناتمام")
        assertEquals(AppScreen.WORKOUT, restarted.uiState.value.screen)
        see("ست 2 از 2")
    }

    @Test
    fun practiceModeCountsManualReps() {
        val viewModel = viewModel()
        scenario.onActivity {
            viewModel.addExercise(WorkoutDay.MONDAY, ExerciseType.LEG_PRESS)
            viewModel.selectDay(WorkoutDay.MONDAY)
            viewModel.startPracticeMode()
        }
        assertEquals(AppScreen.PRACTICE, viewModel.uiState.value.screen)
        tap("+۱ تکرار دستی")
        tap("+۱ تکرار دستی")
        see("2 / 10")
    }
}
