/*
 * Tests the view model's AI planning flows against the backend from ViewModelOnBackendTest: the
 * profile interview, the workout planner chat, the food planner chat and the first-run food plan.
 * Each flow is driven through public view model calls and awaited with awaitState until sending or
 * generating stops. The result is then applied and read back from uiState, or from a new view
 * model to show it was stored. PROFILE, shared by three of the tests, sets muscle gain with
 * Tuesday and Thursday training at 70 kg, which fixes the expected plans.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The AI plan jobs (profile interview, workout plans, food plans) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AiPlansTest : ViewModelOnBackendTest() {
    @Test
    fun profileInterviewEndsInASavedProfile() {
        val viewModel = signedIn(credit = true)
        viewModel.startProfileOnboarding()
        // One answer per interview question, in order. "skip" uses the skip call instead of
        // sending text, and either way the question index must advance by exactly one.
        val answers = listOf(
            "Sara", "female", "30", "165", "60", "skip", "muscle", "skip", "beginner", "just starting",
            "45", "monday, wednesday and friday", "dumbbells", "skip", "none", "none",
        )
        answers.forEach { answer ->
            val question = viewModel.uiState.value.profileOnboarding.currentQuestionIndex
            if (answer == "skip") viewModel.skipProfileOnboardingQuestion() else viewModel.sendProfileOnboardingMessage(answer)
            assertEquals(question + 1, viewModel.uiState.value.profileOnboarding.currentQuestionIndex)
        }
        // After the last answer the interview may still be sending, so completion is checked once
        // it stops, with its error message as the failure text.
        val finished = viewModel.awaitState { !it.profileOnboarding.isSending }.profileOnboarding
        assertTrue(finished.errorMessage, finished.isComplete)

        viewModel.confirmProfileOnboarding()

        // The free-text answers become typed fields: muscle becomes MUSCLE_GAIN, the day list
        // three WorkoutDays, dumbbells the DUMBBELLS set, and 60 the weight.
        val profile = newViewModel().uiState.value.fitnessProfile!!
        assertEquals(FitnessGoal.MUSCLE_GAIN, profile.goal)
        assertEquals(setOf(WorkoutDay.MONDAY, WorkoutDay.WEDNESDAY, WorkoutDay.FRIDAY), profile.trainingDays)
        assertEquals(setOf(AvailableEquipment.DUMBBELLS), profile.equipment)
        assertEquals(60.0, profile.weightKg!!, 0.0)
    }

    @Test
    fun plannerChatOffersAMissingExerciseAsCustomOrAnAlternative() {
        val viewModel = signedIn(credit = true)
        viewModel.saveFitnessProfile(PROFILE)
        viewModel.openWorkoutPlanner()

        viewModel.sendWorkoutPlannerChatMessage("Two days please, and add «Bulgarian split squat».")
        val plan = viewModel.awaitState { !it.workoutPlanner.isGenerating }.workoutPlanner.chatMessages.last().plan!!
        val tuesday = plan.days.first { it.dayId == "tuesday" }
        // The requested split squat comes back as Tuesday's last entry, carrying its name but a
        // null exerciseId.
        val missing = tuesday.exercises.last()
        assertEquals("Bulgarian split squat", missing.exerciseName)
        assertNull(missing.exerciseId)
        // Applying waits until the user decides what the missing exercise becomes.
        viewModel.applyWorkoutPlannerChatPlan()
        assertNotNull(viewModel.uiState.value.workoutPlanner.errorMessage)

        // Approval is keyed by day id and exercise index. The applied Tuesday routine then ends
        // with a CUSTOM exercise titled after the requested name.
        viewModel.approveWorkoutPlannerCustomExercise("tuesday", tuesday.exercises.lastIndex, missing.exerciseName)
        viewModel.applyWorkoutPlannerChatPlan()
        val custom = viewModel.uiState.value.program.routineFor(WorkoutDay.TUESDAY).last()
        assertEquals(ExerciseType.CUSTOM to "Bulgarian split squat", custom.exercise to custom.customTitle)

        // Asked for an alternative instead, the planner puts an app exercise in its place.
        viewModel.requestWorkoutPlannerAlternative("tuesday", tuesday.exercises.lastIndex, missing.exerciseName)
        val replaced = viewModel.awaitState { !it.workoutPlanner.isGenerating }.workoutPlanner.chatMessages.last().plan!!
        // The alternative is squat, which applying turns into ExerciseType.SQUAT at the same
        // position.
        assertEquals("squat", replaced.days.first { it.dayId == "tuesday" }.exercises.last().exerciseId)
        viewModel.applyWorkoutPlannerChatPlan()
        assertEquals(ExerciseType.SQUAT, viewModel.uiState.value.program.routineFor(WorkoutDay.TUESDAY).last().exercise)
    }

    @Test
    fun foodPlannerChatPlanIsAppliedAndTodayFollowsIt() {
        val viewModel = signedIn(credit = true)
        viewModel.saveFitnessProfile(PROFILE)
        viewModel.saveNutritionTargets(2000, 120.0, 220.0, 60.0)
        viewModel.openFoodPlanner()

        viewModel.sendFoodPlannerChatMessage("A simple plan for my targets")
        val plan = viewModel.awaitState { !it.foodPlanner.isGenerating }.foodPlanner.chatMessages.last().plan!!
        // Seven plan days, running from Saturday to Friday.
        assertEquals(listOf("saturday", "sunday", "monday", "tuesday", "wednesday", "thursday", "friday"), plan.days.map { it.dayId })
        assertEquals("about 700 kcal", plan.days.first().meals.first { it.slot == "lunch" }.portion)
        viewModel.applyFoodPlannerChatPlan()

        val state = viewModel.uiState.value
        assertEquals(7, newViewModel().uiState.value.weeklyFoodPlan!!.days.size)
        // currentFoodPlanDayId picks today's plan day. Applying the plan copies that day's meals,
        // in order, into the food log's planned meals.
        val today = plan.days.first { it.dayId == currentFoodPlanDayId() }
        assertEquals(today.meals.map { it.name }, state.foodWaterLog.plannedMeals.map { it.name })
    }

    @Test
    fun firstRunAiFoodPlanIsBuiltFromTheProfile() {
        val viewModel = signedIn(credit = true)
        viewModel.saveFitnessProfile(PROFILE)

        viewModel.generateFirstRunFoodPlan()
        val choice = viewModel.awaitState { !it.firstRunFoodChoice.isGenerating }.firstRunFoodChoice
        assertNull(choice.errorMessage)
        // 70 kg for muscle gain: 70 × 36 kcal.
        assertEquals("7-day plan, about 2520 kcal a day", choice.response!!.plan.title)
        viewModel.applyFirstRunAiFoodPlan()

        val state = viewModel.uiState.value
        // Applying keeps the generated days unchanged as the weekly plan.
        assertEquals(choice.response!!.plan.days, state.weeklyFoodPlan!!.days)
        viewModel.openFoodWater()
        // Opening food and water lists today's plan meals as the planned meals.
        assertEquals(
            state.weeklyFoodPlan!!.day(currentFoodPlanDayId())!!.meals.map { it.name },
            viewModel.uiState.value.foodWaterLog.plannedMeals.map { it.name },
        )
    }

    /** A registered account, given credit by the test when [credit], with the view model's account refreshed. */

    private companion object {
        /**
         * Fields not given keep their defaults. Its two training days match the Tuesday the
         * workout planner fills.
         */
        val PROFILE = FitnessProfile(
            goal = FitnessGoal.MUSCLE_GAIN,
            experience = TrainingExperience.INTERMEDIATE,
            trainingDays = setOf(WorkoutDay.TUESDAY, WorkoutDay.THURSDAY),
            equipment = setOf(AvailableEquipment.DUMBBELLS),
            weightKg = 70.0,
        )
    }
}
