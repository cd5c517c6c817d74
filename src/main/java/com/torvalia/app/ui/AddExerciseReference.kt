/*
 * Acts as a (WorkoutDay, ExerciseType) callback that hands both arguments unchanged to
 * GymViewModel.addExercise on every call.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay

internal class AddExerciseReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, ExerciseType) -> Unit {
    override fun invoke(day: WorkoutDay, type: ExerciseType) {
        viewModel.addExercise(day, type)
    }
}
