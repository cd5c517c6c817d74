/*
 * Opens the muscle explorer from the Workouts tab, taps a muscle on the body map, and checks the
 * details drawn from MuscleDetailsCatalog and ExerciseCatalog. One test adds the first listed
 * exercise to the selected day. The other saves a bodyweight-only fitness profile and checks that
 * the equipment filter hides a machine exercise while keeping a bodyweight one.
 */
package com.torvalia.app

import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.MuscleDetailsCatalog
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The muscle explorer, opened from the Workouts tab. */
@RunWith(RobolectricTestRunner::class)
class MuscleExplorerScreenTest : AppOnPhoneTest() {
    /**
     * Registers, opens Today through the view model and taps into the explorer, asserting the
     * screen so each test starts from the same place.
     */
    private fun openExplorer(): GymViewModel {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tap("Workouts")
        tap("نقشه تعاملی عضلات")
        assertEquals(AppScreen.MUSCLE_EXPLORER, viewModel.uiState.value.screen)
        return viewModel
    }

    @Test
    fun tappingQuadricepsOnTheBodyMapShowsItsDetailsAndExercises() {
        val viewModel = openExplorer()

        tap(MuscleGroup.QUADRICEPS.label)
        val details = MuscleDetailsCatalog.details(MuscleGroup.QUADRICEPS)
        see(details.englishName)
        see("حرکت‌های مرتبط")
        val first = ExerciseCatalog.exercisesForMuscle(MuscleGroup.QUADRICEPS).first()
        see(first.title)
        tap("Entendi")

        // The day is read before adding, because the added exercise is expected at the end of that
        // day's routine.
        val day = viewModel.uiState.value.selectedDay
        tap("افزودن به امروز")
        assertEquals(first, viewModel.uiState.value.program.routineFor(day).last().exercise)
        screen.back()
        // Back leaves the explorer for the routine screen it was opened from.
        assertEquals(AppScreen.ROUTINE, viewModel.uiState.value.screen)
    }

    @Test
    fun onlyMyEquipmentLeavesOutMachineExercisesForABodyweightProfile() {
        val viewModel = openExplorer()
        // The profile is saved before the muscle is chosen. Until the filter is switched on, the
        // machine exercise is still listed.
        scenario.onActivity {
            viewModel.saveFitnessProfile(
                FitnessProfile(
                    goal = FitnessGoal.FITNESS,
                    experience = TrainingExperience.BEGINNER,
                    trainingDays = setOf(WorkoutDay.MONDAY),
                    equipment = setOf(AvailableEquipment.BODYWEIGHT),
                ),
            )
        }
        tap(MuscleGroup.QUADRICEPS.label)
        tap("Entendi")
        see(ExerciseType.LEG_EXTENSION.title)

        tap("فقط وسایل من")
        see(ExerciseType.SQUAT.title)
        // A one-second wait that returns false shows the machine exercise stays hidden once the
        // filter is on.
        assertFalse(screen.waitFor(ExerciseType.LEG_EXTENSION.title, 1_000))
    }
}
