/*
 * One day's intake, starting at the given epoch millisecond: foods, water, creatine, planned meals
 * and completed meal ids.
 */
package com.torvalia.app.data

data class AiAssistantFoodContext(
    val dayStartEpochMs: Long,
    val foods: List<AiAssistantFoodSuggestion>,
    val waterMilliliters: Int,
    val creatineGrams: Double,
    val plannedMeals: List<AiAssistantPlannedMeal> = emptyList(),
    val completedMealIds: List<String> = emptyList()
)
