/*
 * Immutable value holding one suggested food entry: required name, serving text, calories and
 * macro amounts, plus optional logging time, catalog, portion and meal details that stay null when
 * not given, and further nutrient amounts that fall back to zero.
 */
package com.torvalia.app.data

/**
 * Since every micronutrient defaults to 0.0, an omitted amount looks the same as a real zero, and
 * source reads "AI_ESTIMATE" unless the caller passes another value.
 */
data class AiAssistantFoodSuggestion(
    val name: String,
    val serving: String,
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
    val creatineGrams: Double,
    val loggedAtEpochMs: Long? = null,
    val catalogFoodId: String? = null,
    val portionGrams: Double? = null,
    val mealSlot: String? = null,
    val portionConfidence: String? = null,
    val portionBasis: String? = null,
    val assumptions: List<String> = emptyList(),
    val source: String = "AI_ESTIMATE",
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
    val vitaminB12Micrograms: Double = 0.0
)
