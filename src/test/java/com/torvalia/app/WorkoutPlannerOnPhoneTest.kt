/*
 * Drives the workout planner on the phone. openPlanner registers, grants credit, saves a
 * muscle-gain profile for Tuesday and Thursday, and waits for the account to allow the planner. It
 * then opens the planner from Today's plan choice. One test builds a one-shot plan and applies it
 * to the week. The other asks the chat for a draft, checks that each exercise maps to an app
 * exercise, and applies the draft. Both poll uiState in 200 ms settles, at most 50 times, until
 * the asynchronous result arrives.
 */
package com.torvalia.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The workout planner of MainActivity, opened from Today's plan choice with credit and a Tuesday/Thursday profile. */
@RunWith(RobolectricTestRunner::class)
class WorkoutPlannerOnPhoneTest : AppOnPhoneTest() {
    private fun openPlanner(): GymViewModel {
        val viewModel = registerInEnglish()
        backend.grantCredit("09120000001", 2_000_000L)
        scenario.onActivity {
            // Refreshes the account so the granted credit reaches uiState before the profile is
            // saved.
            viewModel.refreshAccountStatus()
            viewModel.saveFitnessProfile(
                FitnessProfile(
                    goal = FitnessGoal.MUSCLE_GAIN,
                    experience = TrainingExperience.INTERMEDIATE,
                    trainingDays = setOf(WorkoutDay.TUESDAY, WorkoutDay.THURSDAY),
                    equipment = setOf(AvailableEquipment.DUMBBELLS),
                ),
            )
        }
        // Settles in 200 ms steps, up to 50 times (about 10 s), until canUseWorkoutPlanner is
        // true. Once it is true, the remaining iterations do nothing.
        repeat(50) { if (!viewModel.uiState.value.accountAuth.canUseWorkoutPlanner) screen.settle(200) }
        // Today is opened on the activity thread so the plan-choice button is on screen.
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tap("Choose a workout plan")
        tap("ساخت برنامه هوشمند")
        assertEquals(AppScreen.WORKOUT_PLANNER, viewModel.uiState.value.screen)
        return viewModel
    }

    @Test
    fun theOneShotPlanIsShownAndAppliedToTheWeek() {
        val viewModel = openPlanner()
        tapExactly("ساخت برنامه")
        // The one-shot response arrives asynchronously; the non-null assertion below fails the
        // test if it never comes.
        repeat(50) { if (viewModel.uiState.value.workoutPlanner.response == null) screen.settle(200) }
        val response = viewModel.uiState.value.workoutPlanner.response!!
        see(response.headline)
        see("${WorkoutDay.TUESDAY.title}: ")
        tap("تأیید و اعمال برنامه")
        assertTrue(viewModel.uiState.value.workoutPlanner.applied)
        // Only Tuesday and Thursday end up with routines, matching the profile's training days.
        assertEquals(
            setOf(WorkoutDay.TUESDAY, WorkoutDay.THURSDAY),
            viewModel.uiState.value.program.routines.filterValues { it.isNotEmpty() }.keys,
        )
    }

    @Test
    fun theChatsDraftFindsItsExercisesInTheAppAndIsApplied() {
        val viewModel = openPlanner()
        // type returns whether a field with that label accepted the text.
        assertTrue(screen.type("پیام", "Two days please"))
        compose.onNodeWithContentDescription("Send").performClick()
        // Waits until the last chat message carries a plan, meaning the draft reply has arrived
        // and not just text.
        repeat(50) { if (viewModel.uiState.value.workoutPlanner.chatMessages.last().plan == null) screen.settle(200) }
        val plan = viewModel.uiState.value.workoutPlanner.chatMessages.last().plan!!
        // Every exercise of every day must have been matched to an app exercise id.
        assertTrue(plan.days.flatMap { it.exercises }.all { it.resolvedExerciseId != null })
        see(plan.headline)
        // Every row is one of the app's exercises, so none is reported missing.
        assertFalse(screen.shows("پیدا نشد"))
        tap("ثبت این برنامه در برنامه هفتگی")
        // Tuesday's routine must hold the resolved ids in the draft's order, compared through each
        // exercise's stableId.
        assertEquals(
            plan.days.first { it.dayId == "tuesday" }.exercises.map { it.resolvedExerciseId },
            viewModel.uiState.value.program.routineFor(WorkoutDay.TUESDAY).map { it.exercise.stableId },
        )
    }
}
