/*
 * Adds the captured exercise to the captured day through onAdd, then closes the exercise picker.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay

private class AddExerciseAction(
    private val onAdd: (WorkoutDay, ExerciseType) -> Unit,
    private val selectedDay: WorkoutDay,
    private val exercise: ExerciseType,
    private val showExercisePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onAdd(selectedDay, exercise)
        // The picker flag is cleared only after onAdd returns, so an exception from onAdd leaves
        // it open.
        showExercisePicker.value = false
    }
}
