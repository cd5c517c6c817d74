/*
 * No-argument function object forwarding each call to GymViewModel.openFoodPlanner.
 */
package com.torvalia.app.ui

internal class OpenFoodPlannerRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openFoodPlanner()
    }
}
