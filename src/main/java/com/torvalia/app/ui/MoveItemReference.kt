/*
 * Sends the day, name and index to GymViewModel.moveItem; it has the same function type as the
 * reps and sets callbacks, so mixing them up still compiles.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class MoveItemReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, String, Int) -> Unit {
    override fun invoke(day: WorkoutDay, name: String, index: Int) {
        viewModel.moveItem(day, name, index)
    }
}
