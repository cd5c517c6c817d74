/*
 * Describes a meal to estimate, as text plus optional image strings.
 */
package com.torvalia.app.domain

data class AiNutritionEstimateRequest(
    val schemaVersion: Int = SCHEMA_VERSION,
    val mealDescription: String,
    val images: List<String> = emptyList()
) {
    companion object {
        /**
         * schemaVersion defaults to this value, 2.
         */
        const val SCHEMA_VERSION = 2
        const val MAX_MEAL_DESCRIPTION_LENGTH = 2_000
        const val MAX_IMAGES = 3
    }
}
