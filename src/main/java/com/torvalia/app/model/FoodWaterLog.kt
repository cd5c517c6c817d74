/*
 * Bundles food, water, health-measurement, lab-result, meal-plan, supplement and custom-food
 * records with a sharing policy. Every list defaults to empty, so FoodWaterLog() starts blank.
 */
package com.torvalia.app.model

data class FoodWaterLog(
    val foodEntries: List<FoodLogEntry> = emptyList(),
    val waterEntries: List<WaterLogEntry> = emptyList(),
    val healthMeasurements: List<HealthMeasurement> = emptyList(),
    val labResults: List<HealthLabResult> = emptyList(),
    val plannedMeals: List<PlannedMeal> = emptyList(),
    val mealCompletions: List<MealCompletion> = emptyList(),
    val plannedSupplements: List<PlannedSupplement> = emptyList(),
    val supplementCompletions: List<SupplementCompletion> = emptyList(),
    val customFoods: List<CustomFood> = emptyList(),
    val sharing: SharePolicy = SharePolicy()
)
