/*
 * Forwards each call's day and name, unchanged and in that order, to
 * GymViewModel.addCustomExercise.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class AddCustomExerciseReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, String) -> Unit {
    override fun invoke(day: WorkoutDay, name: String) {
        viewModel.addCustomExercise(day, name)
    }
}
