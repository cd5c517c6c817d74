/*
 * Holds up to 100 shopping entries and rejects any two entries that share a foodId.
 */
package com.torvalia.app.model

data class FoodShoppingCart(
    val items: List<FoodShoppingCartItem> = emptyList()
) {
    init {
        require(items.size <= 100)
        val ids = items.map { it.item.foodId }
        require(ids.distinct().size == items.size)
    }
}
