/*
 * Summed intake: whole kilocalories plus macronutrient grams as doubles.
 */
package com.torvalia.app.domain

data class NutritionTotals(
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
)
