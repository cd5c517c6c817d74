/*
 * Function object passing an entry id string to GymViewModel.requestAiNutritionEstimate.
 */
package com.torvalia.app.ui

internal class RequestAiNutritionEstimateRef(
    private val viewModel: GymViewModel,
) : (String) -> Unit {
    override fun invoke(entryId: String) {
        viewModel.requestAiNutritionEstimate(entryId)
    }
}
