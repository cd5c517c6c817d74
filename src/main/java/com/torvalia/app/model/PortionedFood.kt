package com.torvalia.app.model

// A food with its portion size and the nutrients for that portion.
data class PortionedFood(
    val foodId: String,
    val foodName: String,
    val foodNameFa: String,
    val portionGrams: Double,
    val nutrients: FoodNutrientTotals,
) {
    init {
        require(isSafeId(foodId))
        require(foodName.isNotBlank() && foodName.length <= 120)
        require(foodNameFa.isNotBlank() && foodNameFa.length <= 120)
        // Portion must be 1 to 5000 grams inclusive, or construction throws.
        require(portionGrams in 1.0..5000.0)
    }
}
