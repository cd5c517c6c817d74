/*
 * Describes one food to buy, with its total weight and an estimated portion count. The init block
 * throws IllegalArgumentException through require whenever a field falls outside its range.
 */
package com.torvalia.app.model

data class FoodShoppingListItem(
    val foodId: String,
    val foodName: String,
    val foodNameFa: String,
    val category: String,
    val totalGrams: Double,
    val normalPortionGrams: Double,
    val normalPortionLabelFa: String = "",
    val estimatedPortions: Int,
    val usageLabels: List<String> = emptyList()
) {
    init {
        // This must match the whole string, so ids are 3 to 64 characters and start with a
        // lowercase letter: "rice_2" passes, while "2rice" and "ab" fail.
        require(Regex("[a-z][a-z0-9_]{2,63}").matches(foodId))
        require(foodName.isNotBlank() && foodName.length <= 120)
        require(foodNameFa.isNotBlank() && foodNameFa.length <= 120)
        require(category.isNotBlank() && category.length <= 60)
        // isFinite rules out positive infinity, which would otherwise pass the >= 1.0 check.
        require(totalGrams.isFinite() && totalGrams >= 1.0)
        require(normalPortionGrams.isFinite() && normalPortionGrams in 1.0..2000.0)
        require(normalPortionLabelFa.length <= 120)
        require(estimatedPortions in 1..10000)
        require(usageLabels.size <= 42)
        usageLabels.forEach { require(it.isNotBlank() && it.length <= 120) }
    }
}
