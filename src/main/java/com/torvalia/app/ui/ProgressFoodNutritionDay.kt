/*
 * Holds a labelled day's food count and nutrient amounts as plain immutable values, with no logic
 * of its own; each amount's unit is given by its property's suffix (kcal, grams, milligrams,
 * micrograms, milliliters).
 */
package com.torvalia.app.ui

/**
 * As a data class, equals, hashCode and copy use all twenty constructor properties, so two days
 * are equal only when every value matches.
 */
data class ProgressFoodNutritionDay(
    val label: String,
    val foodCount: Int,
    val caloriesKcal: Double,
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
    val waterMilliliters: Double
)
