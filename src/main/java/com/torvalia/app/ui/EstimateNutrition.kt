/*
 * Wraps a meal description and images into a request and awaits the client's nutrition estimate.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.AiNutritionEstimate
import com.torvalia.app.domain.AiNutritionEstimateRequest

suspend fun GymViewModel.estimateNutrition(
    normalizedDescription: String,
    images: List<String>
): AiNutritionEstimate {
    // Only the first three images are sent; shorter lists pass whole.
    return aiNutritionClient.estimateMeal(
        AiNutritionEstimateRequest(
            mealDescription = normalizedDescription,
            images = images.take(3)
        )
    )
}
