/*
 * Function object that hands a single FoodShoppingListItem to GymViewModel.addShoppingItemToCart
 * each time it is invoked.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FoodShoppingListItem

internal class AddShoppingItemToCartRef(
    private val viewModel: GymViewModel,
) : (FoodShoppingListItem) -> Unit {
    override fun invoke(item: FoodShoppingListItem) {
        viewModel.addShoppingItemToCart(item)
    }
}
