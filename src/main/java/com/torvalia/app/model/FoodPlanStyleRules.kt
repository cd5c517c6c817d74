/*
 * Holds the plan-wide macro multipliers and meal hints, and rejects out-of-range values at
 * construction, so any instance that exists already satisfies its bounds.
 */
package com.torvalia.app.model

/**
 * Bounded multipliers and meal-selection hints for a food plan.
 */
data class FoodPlanStyleRules(
    val trainingDayCarbohydrateMultiplier: Double,
    val restDayCarbohydrateMultiplier: Double,
    val proteinMultiplier: Double,
    val fatMultiplier: Double,
    val preferredCategories: Set<String>,
    val minimumProteinMeals: Int = 2,
    val allowLeftovers: Boolean = true,
) {
    /**
     * Each require throws IllegalArgumentException on failure. The ranges are inclusive, so a
     * carbohydrate multiplier of 2.0 passes and 2.01 throws.
     */
    init {
        require(trainingDayCarbohydrateMultiplier in 0.5..2.0)
        require(restDayCarbohydrateMultiplier in 0.5..2.0)
        require(proteinMultiplier in 0.75..1.5)
        require(fatMultiplier in 0.75..1.5)
        require(preferredCategories.isNotEmpty() && preferredCategories.size <= 12)
        require(preferredCategories.all(::isSafeTag))
        require(minimumProteinMeals in 1..4)
    }
}
