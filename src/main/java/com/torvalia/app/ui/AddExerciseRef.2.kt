/*
 * Wraps viewModel.addExercise as a (WorkoutDay, ExerciseType) function value, passing both
 * arguments through unchanged and in order.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay

private class AddExerciseRef(private val viewModel: GymViewModel) : (WorkoutDay, ExerciseType) -> Unit {
    override fun invoke(day: WorkoutDay, exercise: ExerciseType) = viewModel.addExercise(day, exercise)
}
