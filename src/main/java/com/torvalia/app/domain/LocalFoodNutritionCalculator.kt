/*
 * Turns a catalog food with values per 100 g, plus an amount in grams, into a log entry input.
 * Every nutrient scales linearly by grams divided by 100. Calories are rounded to an Int, while
 * the other values stay as Doubles. Micronutrients are read from a map by key, and a missing key
 * counts as zero. The serving label shows the rounded grams, and adds the food's typical portion
 * label only when the grams equal the typical portion exactly.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.FoodLogEntryInput
import com.torvalia.app.model.LocalFood
import kotlin.math.roundToInt

object LocalFoodNutritionCalculator {
    fun toFoodLogEntryInput(
        food: LocalFood,
        grams: Double
    ): FoodLogEntryInput {
        // Throws IllegalArgumentException for NaN, infinite, below 1 or above 10,000 grams, the
        // same range that LocalFoodPortionResolution enforces.
        require(grams.isFinite() && grams in 1.0..10_000.0)
        // For 250 g the multiplier is 2.5, so a food with 130 kcal per 100 g is logged as 325
        // kcal.
        val multiplier = grams / 100.0
        val portionLabel = buildString {
            // Ties round toward positive infinity, so 150.5 g shows as 151.
            append(grams.roundToInt())
            append(" گرم")
            // This is an exact Double comparison, so 149.9 g against a typical 150 g gets only the
            // gram text.
            if (grams == food.typicalPortionGrams && food.typicalPortionLabelFa.isNotBlank()) {
                append(" · ")
                append(food.typicalPortionLabelFa)
            }
        }

        return FoodLogEntryInput(
            name = food.nameFa,
            serving = portionLabel,
            caloriesKcal = food.caloriesKcalPer100g.scaled(multiplier).roundToInt(),
            proteinGrams = food.proteinGramsPer100g.scaled(multiplier),
            carbohydratesGrams = food.carbohydratesGramsPer100g.scaled(multiplier),
            fatGrams = food.fatGramsPer100g.scaled(multiplier),
            fiberGrams = food.fiberGramsPer100g.scaled(multiplier),
            sugarGrams = food.sugarGramsPer100g.scaled(multiplier),
            sodiumMilligrams = food.sodiumMilligramsPer100g.scaled(multiplier),
            potassiumMilligrams = food.micronutrientsPer100g.scaled("potassium_milligrams", multiplier),
            calciumMilligrams = food.micronutrientsPer100g.scaled("calcium_milligrams", multiplier),
            ironMilligrams = food.micronutrientsPer100g.scaled("iron_milligrams", multiplier),
            vitaminAMicrograms = food.micronutrientsPer100g.scaled("vitamin_a_micrograms", multiplier),
            vitaminCMilligrams = food.micronutrientsPer100g.scaled("vitamin_c_milligrams", multiplier),
            vitaminDMicrograms = food.micronutrientsPer100g.scaled("vitamin_d_micrograms", multiplier),
            vitaminB12Micrograms = food.micronutrientsPer100g.scaled("vitamin_b12_micrograms", multiplier)
        )
    }

    private fun Double.scaled(multiplier: Double): Double = this * multiplier

    /**
     * An absent key yields 0.0, so a micronutrient the food lacks is logged as zero rather than as
     * unknown.
     */
    private fun Map<String, Double>.scaled(
        key: String,
        multiplier: Double
    ): Double = (this[key] ?: 0.0) * multiplier
}
