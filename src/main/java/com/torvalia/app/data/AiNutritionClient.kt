/*
 * Declares a client that reports whether it is configured and suspends while it turns a meal
 * request into a nutrition estimate.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.AiNutritionEstimate
import com.torvalia.app.domain.AiNutritionEstimateRequest

interface AiNutritionClient {
    fun isConfigured(): Boolean
    suspend fun estimateMeal(request: AiNutritionEstimateRequest): AiNutritionEstimate
}
