/*
 * Bundles logged food entries with nutrient amounts, water volume and a list of per-day trend
 * values into one immutable value.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FoodLogEntry

/**
 * As a data class, equality and hashing compare every field, including both lists element by
 * element.
 */
data class ProgressFoodNutritionSummary(
    val foods: List<FoodLogEntry>,
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
    val creatineGrams: Double,
    val fiberGrams: Double,
    val sugarGrams: Double,
    val saturatedFatGrams: Double,
    val sodiumMilligrams: Double,
    val potassiumMilligrams: Double,
    val cholesterolMilligrams: Double,
    val calciumMilligrams: Double,
    val ironMilligrams: Double,
    val vitaminAMicrograms: Double,
    val vitaminCMilligrams: Double,
    val vitaminDMicrograms: Double,
    val vitaminB12Micrograms: Double,
    val waterMilliliters: Int,
    val trend: List<ProgressFoodNutritionDay>,
)
