/*
 * Defines a titled meal template for one slot and validates it when it is built, rejecting a
 * failed id check, a blank or overlong title, and an empty or oversized ingredient list.
 */
package com.torvalia.app.model

data class MealTemplate(
    val id: String,
    val title: String,
    val slot: MealTimeSlot,
    val ingredients: List<MealTemplateIngredient>,
) {
    init {
        require(isSafeId(id))
        require(title.isNotBlank() && title.length <= MAX_TITLE_LENGTH)
        require(ingredients.size in 1..MAX_INGREDIENTS)
        // Each food may appear only once, so two entries with the same foodId fail even if their
        // gram limits differ.
        require(ingredients.map { it.foodId }.distinct().size == ingredients.size)
    }

    companion object {
        private const val MAX_TITLE_LENGTH = 120
        private const val MAX_INGREDIENTS = 8
    }
}
