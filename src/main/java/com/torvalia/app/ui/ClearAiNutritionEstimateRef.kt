/*
 * No-argument function object forwarding each call to GymViewModel.clearAiNutritionEstimate.
 */
package com.torvalia.app.ui

internal class ClearAiNutritionEstimateRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearAiNutritionEstimate()
    }
}
