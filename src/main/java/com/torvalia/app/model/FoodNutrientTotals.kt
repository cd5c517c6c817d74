/*
 * Holds non-negative, finite calorie and macronutrient totals that add field by field.
 */
package com.torvalia.app.model

data class FoodNutrientTotals(
    val caloriesKcal: Double = 0.0,
    val proteinGrams: Double = 0.0,
    val carbohydratesGrams: Double = 0.0,
    val fatGrams: Double = 0.0,
) {
    init {
        // Throws on negatives, NaN or infinity; NaN also fails the >= check.
        require(listOf(caloriesKcal, proteinGrams, carbohydratesGrams, fatGrams).all { it >= 0.0 && it.isFinite() })
    }

    /**
     * Adding two huge finite values can reach infinity, which makes init throw.
     */
    operator fun plus(other: FoodNutrientTotals) = FoodNutrientTotals(
        caloriesKcal + other.caloriesKcal,
        proteinGrams + other.proteinGrams,
        carbohydratesGrams + other.carbohydratesGrams,
        fatGrams + other.fatGrams,
    )
}
