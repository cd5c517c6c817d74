/*
 * Holds the meal's calories and macros; unlike AiNutritionFoodItem, it has no creatine field.
 */
package com.torvalia.app.domain

data class AiNutritionTotals(
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double
)
