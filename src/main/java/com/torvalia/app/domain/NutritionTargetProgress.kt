/*
 * Groups progress for calories and three macronutrients; any of them may be null.
 */
package com.torvalia.app.domain

data class NutritionTargetProgress(
    val calories: NutrientProgress?,
    val protein: NutrientProgress?,
    val carbohydrates: NutrientProgress?,
    val fat: NutrientProgress?,
)
