/*
 * Forwards the day, name and set count to GymViewModel.updateSets; the compiler cannot tell it
 * from UpdateRepsReference.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class UpdateSetsReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, String, Int) -> Unit {
    override fun invoke(day: WorkoutDay, name: String, sets: Int) {
        viewModel.updateSets(day, name, sets)
    }
}
