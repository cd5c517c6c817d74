package com.torvalia.app.model

// Meal-slot payload: the chosen template, its target and the portioned foods with their totals.
data class PortionedMeal(
    val slot: MealTimeSlot,
    val templateId: String,
    val templateTitle: String,
    val target: MealNutritionTarget,
    val foods: List<PortionedFood>,
    val totals: FoodNutrientTotals,
) {
    init {
        // Slot must match the target's slot, so the two cannot disagree.
        require(slot == target.slot)
        require(isSafeId(templateId))
        require(templateTitle.isNotBlank() && templateTitle.length <= 120)
        require(foods.isNotEmpty())
        // Each food id may appear only once per meal.
        require(foods.map { it.foodId }.distinct().size == foods.size)
    }
}
