/*
 * Passes the day, exercise name and list of Double targets unchanged to
 * GymViewModel.updateWeightTargets, in the same way UpdateRepTargetsReference passes Int targets.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class UpdateWeightTargetsReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay, String, List<Double>) -> Unit {
    override fun invoke(day: WorkoutDay, name: String, targets: List<Double>) {
        viewModel.updateWeightTargets(day, name, targets)
    }
}
