/*
 * No-argument function object forwarding each call to GymViewModel.confirmFoodPlanReplacement.
 */
package com.torvalia.app.ui

internal class ConfirmFoodPlanReplacementRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmFoodPlanReplacement()
    }
}
