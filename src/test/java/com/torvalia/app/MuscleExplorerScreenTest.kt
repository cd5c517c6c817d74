package com.torvalia.app

import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.MuscleDetailsCatalog
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.ui.AppScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The muscle explorer, opened from the Workouts tab. */
@RunWith(RobolectricTestRunner::class)
class MuscleExplorerScreenTest : AppOnPhoneTest() {
    @Test
    fun tappingQuadricepsOnTheBodyMapShowsItsDetailsAndExercises() {
        val viewModel = registerInEnglish()
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tap("Workouts")
        tap("نقشه تعاملی عضلات")
        assertEquals(AppScreen.MUSCLE_EXPLORER, viewModel.uiState.value.screen)

        tap(MuscleGroup.QUADRICEPS.label)
        val details = MuscleDetailsCatalog.details(MuscleGroup.QUADRICEPS)
        see(details.englishName)
        see("حرکت‌های مرتبط")
        val first = ExerciseCatalog.exercisesForMuscle(MuscleGroup.QUADRICEPS).first()
        see(first.title)
        tap("Entendi")

        val day = viewModel.uiState.value.selectedDay
        tap("افزودن به امروز")
        assertEquals(first, viewModel.uiState.value.program.routineFor(day).last().exercise)
        screen.back()
        assertEquals(AppScreen.ROUTINE, viewModel.uiState.value.screen)
    }
}
