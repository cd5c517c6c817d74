/*
 * Pairs a shopping-list item with whether it has been bought; it defaults to not bought.
 */
package com.torvalia.app.model

data class FoodShoppingCartItem(
    val item: FoodShoppingListItem,
    val isPurchased: Boolean = false
)
