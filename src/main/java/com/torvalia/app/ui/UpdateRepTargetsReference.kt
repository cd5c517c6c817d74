/*
 * Passes the day, exercise name and list of Int targets, unchanged and in that order, to
 * GymViewModel.updateRepTargets.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class UpdateRepTargetsReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, String, List<Int>) -> Unit {
    override fun invoke(day: WorkoutDay, name: String, targets: List<Int>) {
        viewModel.updateRepTargets(day, name, targets)
    }
}
