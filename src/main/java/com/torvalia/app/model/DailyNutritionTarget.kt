/*
 * Holds one workout day type's calorie, macro and optional water targets, and rejects out-of-range
 * values at construction by throwing IllegalArgumentException from require.
 */
package com.torvalia.app.model

/**
 * A day's macro (and optional water) target for one [WorkoutDayType].
 */
data class DailyNutritionTarget(
    val dayType: WorkoutDayType,
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
    val waterMilliliters: Int? = null,
) {
    init {
        require(caloriesKcal in 800..10_000)
        require(proteinGrams in 20.0..1000.0)
        require(carbohydratesGrams in 20.0..1000.0)
        require(fatGrams in 10.0..500.0)
        // Null water skips the check, so only a supplied value must fall within 500 to 20000
        // millilitres.
        if (waterMilliliters != null) {
            require(waterMilliliters in 500..20000)
        }
    }
}
