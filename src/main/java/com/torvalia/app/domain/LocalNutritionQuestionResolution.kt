package com.torvalia.app.domain

/** Answer or clarification for a nutrition question about a local food. */
sealed interface LocalNutritionQuestionResolution {
    /**
     * caloriesKcal and servingFa repeat the figures already embedded in textFa.
     */
    data class Answer(
        val textFa: String,
        val foodId: String,
        val caloriesKcal: Int,
        val servingFa: String,
        val warningFa: String,
    ) : LocalNutritionQuestionResolution

    data class Clarification(
        val questionFa: String,
    ) : LocalNutritionQuestionResolution
}
