/*
 * Holds a food plan of one to seven days, plus its shopping list, supplements, rationale, warnings
 * and disclaimer. The init block checks every size and length limit, so a plan outside these
 * bounds cannot be built. The day lookup searches days by id.
 */
package com.torvalia.app.model

import java.util.UUID

data class WeeklyFoodPlan(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val description: String,
    val source: FoodPlanSource,
    val days: List<FoodPlanDay>,
    val shoppingList: List<FoodShoppingListItem> = emptyList(),
    val generationMetadata: FoodPlanGenerationMetadata? = null,
    val supplements: List<PlannedSupplement> = emptyList(),
    val rationale: List<String> = emptyList(),
    val warnings: List<String> = emptyList(),
    val disclaimer: String = DEFAULT_FOOD_PLAN_DISCLAIMER
) {
    init {
        // The default random UUID string is 36 characters, well within the 100-character limit.
        require(id.isNotBlank() && id.length <= 100)
        require(title.isNotBlank() && title.length <= 160)
        require(description.isNotBlank() && description.length <= 500)
        require(days.isNotEmpty() && days.size <= 7)
        // Day ids must be unique, which keeps day() unambiguous: two days sharing one id give a
        // set of size 1 against a list of size 2, so require throws IllegalArgumentException.
        require(days.map { it.dayId }.toSet().size == days.size)
        require(shoppingList.size <= 100)
        require(supplements.size <= 12)
        require(rationale.size <= 5 && rationale.all { it.isNotBlank() && it.length <= 240 })
        require(warnings.size <= 5 && warnings.all { it.isNotBlank() && it.length <= 240 })
        require(disclaimer.isNotBlank() && disclaimer.length <= 300)
    }

    /**
     * Returns the day with the given day id, or null if the plan has no such day.
     */
    fun day(dayId: String): FoodPlanDay? = days.firstOrNull { it.dayId == dayId }

    companion object {
        /**
         * The default must keep passing the disclaimer check in init, which allows at most 300
         * characters.
         */
        const val DEFAULT_FOOD_PLAN_DISCLAIMER =
            "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست."
    }
}
