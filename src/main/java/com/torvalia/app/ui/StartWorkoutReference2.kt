/*
 * Makes the same GymViewModel.startWorkout call as StartWorkoutReference, with the day passed
 * through unchanged.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class StartWorkoutReference2(
    private val viewModel: GymViewModel,
) : (WorkoutDay) -> Unit {
    override fun invoke(day: WorkoutDay) {
        viewModel.startWorkout(day)
    }
}
