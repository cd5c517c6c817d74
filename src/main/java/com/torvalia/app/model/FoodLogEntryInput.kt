package com.torvalia.app.model

/**
 * What a screen or a local calculator hands over for a new food entry; the view model stamps the
 * time and turns it into a [FoodLogEntry], whose checks then apply.
 */
data class FoodLogEntryInput(
    val name: String,
    val serving: String,
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
    val creatineGrams: Double = 0.0,
    val fiberGrams: Double = 0.0,
    val sugarGrams: Double = 0.0,
    val saturatedFatGrams: Double = 0.0,
    val cholesterolMilligrams: Double = 0.0,
    val sodiumMilligrams: Double = 0.0,
    val potassiumMilligrams: Double = 0.0,
    val calciumMilligrams: Double = 0.0,
    val ironMilligrams: Double = 0.0,
    val vitaminAMicrograms: Double = 0.0,
    val vitaminCMilligrams: Double = 0.0,
    val vitaminDMicrograms: Double = 0.0,
    val vitaminB12Micrograms: Double = 0.0,
    val source: FoodEntrySource = FoodEntrySource.MANUAL,
    val catalogFoodId: String? = null,
    val portionGrams: Double? = null,
    val mealSlot: MealTimeSlot? = null,
    val portionConfidence: FoodPortionConfidence = FoodPortionConfidence.UNKNOWN,
    val portionBasis: FoodPortionBasis = FoodPortionBasis.UNKNOWN,
    val assumptions: List<String> = emptyList(),
)
