package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay

/**
 * Adds the exercise to the day, then closes the exercise picker.
 */
internal class RoutineBuilderExerciseAddClick(
    private val onAdd: (WorkoutDay, ExerciseType) -> Unit,
    private val selectedDay: WorkoutDay,
    private val type: ExerciseType,
    private val showExercisePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onAdd(selectedDay, type)
        showExercisePicker.value = false
    }
}
