/*
 * A WorkoutDay callback that forwards its day argument to GymViewModel.startWorkout.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class StartWorkoutReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay) -> Unit {
    override fun invoke(day: WorkoutDay) {
        viewModel.startWorkout(day)
    }
}
