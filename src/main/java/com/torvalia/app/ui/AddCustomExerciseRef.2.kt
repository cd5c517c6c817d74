/*
 * Wraps viewModel.addCustomExercise as a function value taking a day and a name.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

private class AddCustomExerciseRef(private val viewModel: GymViewModel) : (WorkoutDay, String) -> Unit {
    override fun invoke(day: WorkoutDay, name: String) = viewModel.addCustomExercise(day, name)
}
