/*
 * Bundles one advice result: food and water priorities and next actions, suggested foods and water
 * amounts, and a disclaimer.
 */
package com.torvalia.app.domain

/**
 * The last five fields default to empty lists, an empty reason or zero confidence, so callers may
 * omit them.
 */
data class AiFoodWaterAdvice(
    val summary: String,
    val foodPriorities: List<String>,
    val hydrationPriorities: List<String>,
    val nextFoodAction: String,
    val nextWaterAction: String,
    val suggestedFoods: List<AiNutritionFoodItem>,
    val suggestedWaterMilliliters: List<Int>,
    val disclaimer: String,
    val nextActions: List<String> = emptyList(),
    val reason: String = "",
    val warnings: List<String> = emptyList(),
    val exerciseAlternatives: List<AiExerciseAlternative> = emptyList(),
    val confidence: Double = 0.0,
)
