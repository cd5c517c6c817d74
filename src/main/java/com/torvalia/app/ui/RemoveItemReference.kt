/*
 * Forwards the day and item name, in that order, to GymViewModel.removeItem whenever it is
 * invoked.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class RemoveItemReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, String) -> Unit {
    override fun invoke(day: WorkoutDay, name: String) {
        viewModel.removeItem(day, name)
    }
}
