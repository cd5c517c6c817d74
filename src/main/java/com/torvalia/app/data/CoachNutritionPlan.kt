/*
 * Holds nullable nutrition targets, free-text notes and a custom food list that defaults to empty.
 */
package com.torvalia.app.data

import com.torvalia.app.model.CustomFood

data class CoachNutritionPlan(
    val caloriesKcal: Int?,
    val proteinGrams: Double?,
    val carbohydratesGrams: Double?,
    val fatGrams: Double?,
    val creatineGrams: Double?,
    val waterMilliliters: Int?,
    val notes: String,
    val customFoods: List<CustomFood> = emptyList(),
)
