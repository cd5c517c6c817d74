/*
 * Adds the stored exercise to the stored day via onAdd, then hides the exercise picker by setting
 * its state to false.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay

private class AddExerciseAltAction(
    private val onAdd: (WorkoutDay, ExerciseType) -> Unit,
    private val selectedDay: WorkoutDay,
    private val exercise: ExerciseType,
    private val showExercisePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onAdd(selectedDay, exercise)
        showExercisePicker.value = false
    }
}
