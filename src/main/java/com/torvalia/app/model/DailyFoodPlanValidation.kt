/*
 * Bundles a day's nutrition target, actual totals, per-nutrient differences and a tolerance flag,
 * and construction fails on any non-finite difference.
 */
package com.torvalia.app.model

data class DailyFoodPlanValidation(
    val target: DailyNutritionTarget,
    val actual: FoodNutrientTotals,
    val calorieDifferenceKcal: Double,
    val proteinDifferenceGrams: Double,
    val carbohydratesDifferenceGrams: Double,
    val fatDifferenceGrams: Double,
    val isWithinTolerance: Boolean
) {
    /**
     * NaN or infinity throws IllegalArgumentException, while isWithinTolerance is stored
     * unchecked.
     */
    init {
        require(calorieDifferenceKcal.isFinite())
        require(proteinDifferenceGrams.isFinite())
        require(carbohydratesDifferenceGrams.isFinite())
        require(fatDifferenceGrams.isFinite())
    }
}
