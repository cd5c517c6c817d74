/*
 * Holds nutrition targets: calories, protein, carbohydrates, fat and water each have a target plus
 * a minimum and a maximum, with calories and water as integers, the gram values as doubles, and a
 * free-text reason.
 */
package com.torvalia.app.data

data class AiAssistantNutritionTargets(
    val caloriesKcal: Int,
    val caloriesMinKcal: Int,
    val caloriesMaxKcal: Int,
    val proteinGrams: Double,
    val proteinMinGrams: Double,
    val proteinMaxGrams: Double,
    val carbohydratesGrams: Double,
    val carbohydratesMinGrams: Double,
    val carbohydratesMaxGrams: Double,
    val fatGrams: Double,
    val fatMinGrams: Double,
    val fatMaxGrams: Double,
    val waterMilliliters: Int,
    val waterMinMilliliters: Int,
    val waterMaxMilliliters: Int,
    val reason: String
)
