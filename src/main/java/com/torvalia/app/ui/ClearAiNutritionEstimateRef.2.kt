/*
 * Wraps a GymViewModel as a () -> Unit that calls clearAiNutritionEstimate on invoke.
 */
package com.torvalia.app.ui

private class ClearAiNutritionEstimateRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearAiNutritionEstimate()
    }
}
