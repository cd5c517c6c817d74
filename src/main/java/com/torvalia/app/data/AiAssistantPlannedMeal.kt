/*
 * One planned meal as immutable data; portion grams, calories and macronutrients default to null,
 * and notes default to an empty string.
 */
package com.torvalia.app.data

data class AiAssistantPlannedMeal(
    val id: String,
    val slot: String,
    val name: String,
    val portion: String,
    val portionGrams: Double? = null,
    val caloriesKcal: Int? = null,
    val proteinGrams: Double? = null,
    val carbohydratesGrams: Double? = null,
    val fatGrams: Double? = null,
    val notes: String = ""
)
