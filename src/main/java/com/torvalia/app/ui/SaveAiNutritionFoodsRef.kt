/*
 * Wraps a GymViewModel as a function taking an AiNutritionEstimate and passing it to
 * saveAiNutritionFoods, returning Unit.
 */
package com.torvalia.app.ui

private class SaveAiNutritionFoodsRef(private val viewModel: GymViewModel) : (com.torvalia.app.domain.AiNutritionEstimate) -> Unit {
    override fun invoke(estimate: com.torvalia.app.domain.AiNutritionEstimate) {
        viewModel.saveAiNutritionFoods(estimate)
    }
}
