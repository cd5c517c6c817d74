/*
 * Lists the five states an estimate request can be in.
 */
package com.torvalia.app.domain

sealed interface AiNutritionEstimateState {
    data object Idle : AiNutritionEstimateState
    data object Loading : AiNutritionEstimateState
    data object Unavailable : AiNutritionEstimateState
    /**
     * Only Ready carries an estimate; Failed carries a message.
     */
    data class Ready(val estimate: AiNutritionEstimate) : AiNutritionEstimateState
    data class Failed(val message: String) : AiNutritionEstimateState
}
