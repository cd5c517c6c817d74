/*
 * Splits a daily nutrition target across all meal time slots, rejecting any split that does not
 * add back up to the day.
 */
package com.torvalia.app.model

import kotlin.math.abs

data class DailyMealTargetAllocation(
    val dailyTarget: DailyNutritionTarget,
    val meals: Map<MealTimeSlot, MealNutritionTarget>,
    val carbohydrateFocusSlot: MealTimeSlot? = null
) {
    init {
        // Every slot needs one entry, and that entry's target must name the same slot.
        require(meals.keys == MealTimeSlot.entries.toSet())
        meals.forEach { (slot, target) ->
            require(slot == target.slot)
        }
        // Calories must match exactly, but the gram totals below may differ by up to 0.11: meals
        // summing to 120.1 against 120.0 pass, while 120.2 fails.
        require(meals.values.sumOf { it.caloriesKcal } == dailyTarget.caloriesKcal)
        require(meals.values.sumOf { it.proteinGrams }.withinTolerance(dailyTarget.proteinGrams))
        require(meals.values.sumOf { it.carbohydratesGrams }.withinTolerance(dailyTarget.carbohydratesGrams))
        require(meals.values.sumOf { it.fatGrams }.withinTolerance(dailyTarget.fatGrams))
    }

    val dayType: WorkoutDayType
        get() = dailyTarget.dayType

    private fun Double.withinTolerance(expected: Double): Boolean {
        return abs(this - expected) <= 0.11
    }
}
