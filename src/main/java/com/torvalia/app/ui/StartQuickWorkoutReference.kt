/*
 * Forwards the chosen ExerciseType unchanged to GymViewModel.startQuickWorkout each time it is
 * invoked.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

internal class StartQuickWorkoutReference(
    private val viewModel: GymViewModel,
) : (ExerciseType) -> Unit {
    override fun invoke(type: ExerciseType) {
        viewModel.startQuickWorkout(type)
    }
}
