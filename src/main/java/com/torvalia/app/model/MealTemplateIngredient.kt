/*
 * Links one food to a template with optional gram amounts, each of which may be null, while
 * present values must be finite, in range and correctly ordered.
 */
package com.torvalia.app.model

data class MealTemplateIngredient(
    val foodId: String,
    val normalServingGrams: Double? = null,
    val minimumGrams: Double? = null,
    val maximumGrams: Double? = null,
) {
    init {
        require(isSafeId(foodId))
        // The normal serving stops at 2,000 g, while the bounds allow up to 5,000 g.
        normalServingGrams?.let { require(it.isFinite() && it in 1.0..2_000.0) }
        minimumGrams?.let { require(it.isFinite() && it in 1.0..5_000.0) }
        maximumGrams?.let { require(it.isFinite() && it in 1.0..5_000.0) }
        // Each ordering check runs only when both values are present, so a minimum of 50 with no
        // maximum passes, while a minimum of 200 with a maximum of 100 throws.
        require(minimumGrams == null || maximumGrams == null || minimumGrams <= maximumGrams)
        require(normalServingGrams == null || minimumGrams == null || normalServingGrams >= minimumGrams)
        require(normalServingGrams == null || maximumGrams == null || normalServingGrams <= maximumGrams)
    }
}
