/*
 * Describes the calorie and macronutrient targets for one meal slot and checks them on
 * construction, so an out-of-range target throws IllegalArgumentException and is never created.
 */
package com.torvalia.app.model

data class MealNutritionTarget(
    val slot: MealTimeSlot,
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
) {
    init {
        require(caloriesKcal in 0..10_000)
        require(proteinGrams.isFinite() && proteinGrams in 0.0..1_000.0)
        require(carbohydratesGrams.isFinite() && carbohydratesGrams in 0.0..1_000.0)
        require(fatGrams.isFinite() && fatGrams in 0.0..500.0)
    }
}
