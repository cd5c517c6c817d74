/*
 * Bundles one nutrition estimate: per-item figures, combined totals, assumptions and a disclaimer,
 * plus optional extras.
 */
package com.torvalia.app.domain

/**
 * Fields after disclaimer default to empty or zero.
 */
data class AiNutritionEstimate(
    val summary: String,
    val items: List<AiNutritionFoodItem>,
    val totals: AiNutritionTotals,
    val assumptions: List<String>,
    val disclaimer: String,
    val nextActions: List<String> = emptyList(),
    val reason: String = "",
    val warnings: List<String> = emptyList(),
    val exerciseAlternatives: List<AiExerciseAlternative> = emptyList(),
    val confidence: Double = 0.0
)
