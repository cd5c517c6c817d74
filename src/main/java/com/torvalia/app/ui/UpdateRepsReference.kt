/*
 * Forwards the day, name and reps to GymViewModel.updateReps; its function type equals
 * UpdateSetsReference's, so the compiler cannot tell the two apart.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class UpdateRepsReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, String, Int) -> Unit {
    override fun invoke(day: WorkoutDay, name: String, reps: Int) {
        viewModel.updateReps(day, name, reps)
    }
}
