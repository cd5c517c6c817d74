/*
 * Bundles one day's logged foods, water entries, health measurements, planned meals and
 * supplements, and the ids of completed ones, into a single value. It derives each day total by
 * summing one field over the logged entries.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.WaterLogEntry

/**
 * Only the seven constructor values count toward the data class equals, hashCode, copy and
 * toString, so two snapshots with identical lists compare equal regardless of the derived totals.
 */
data class FoodWaterToday(
    val foods: List<FoodLogEntry>,
    val water: List<WaterLogEntry>,
    val healthMeasurements: List<HealthMeasurement>,
    val plannedMeals: List<PlannedMeal>,
    val completedMealIds: Set<String>,
    val plannedSupplements: List<PlannedSupplement>,
    val completedSupplementIds: Set<String>,
) {
    // Totals are recomputed from the logged entries on every access.
    val calories: Int get() = foods.sumOf { it.caloriesKcal }
    /**
     * Each total keeps the unit of the field it sums, with no conversion, and is 0.0 when nothing
     * is logged.
     */
    val protein: Double get() = foods.sumOf { it.proteinGrams }
    val carbohydrates: Double get() = foods.sumOf { it.carbohydratesGrams }
    val fat: Double get() = foods.sumOf { it.fatGrams }
    val creatine: Double get() = foods.sumOf { it.creatineGrams }
    val fiber: Double get() = foods.sumOf { it.fiberGrams }
    val sugar: Double get() = foods.sumOf { it.sugarGrams }
    val sodium: Double get() = foods.sumOf { it.sodiumMilligrams }
    val saturatedFat: Double get() = foods.sumOf { it.saturatedFatGrams }
    val cholesterol: Double get() = foods.sumOf { it.cholesterolMilligrams }
    val potassium: Double get() = foods.sumOf { it.potassiumMilligrams }
    val calcium: Double get() = foods.sumOf { it.calciumMilligrams }
    val iron: Double get() = foods.sumOf { it.ironMilligrams }
    val vitaminA: Double get() = foods.sumOf { it.vitaminAMicrograms }
    val vitaminC: Double get() = foods.sumOf { it.vitaminCMilligrams }
    val vitaminD: Double get() = foods.sumOf { it.vitaminDMicrograms }
    val vitaminB12: Double get() = foods.sumOf { it.vitaminB12Micrograms }
    /**
     * Entries of 250 and 500 give 750; measurements and planned items never enter any total.
     */
    val waterMl: Int get() = water.sumOf { it.milliliters }
}
