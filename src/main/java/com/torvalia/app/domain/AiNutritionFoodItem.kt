/*
 * Holds one food's serving, with calories in whole kilocalories and nutrients in grams.
 */
package com.torvalia.app.domain

data class AiNutritionFoodItem(
    val name: String,
    val serving: String,
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
    val creatineGrams: Double
)
