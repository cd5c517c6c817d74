/*
 * Holds one labelled plan day with one to eight meals, checked on construction.
 */
package com.torvalia.app.model

data class FoodPlanDay(
    val dayId: String,
    val label: String,
    val meals: List<PlannedMeal>,
) {
    init {
        // For example, "day_1" passes, but "1day" fails.
        require(Regex("[a-z][a-z0-9_]{2,31}").matches(dayId))
        require(label.isNotBlank() && label.length <= 40)
        require(meals.isNotEmpty() && meals.size <= 8)
    }
}
