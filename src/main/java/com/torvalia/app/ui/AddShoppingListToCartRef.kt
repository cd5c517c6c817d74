/*
 * Function object that passes a whole list of shopping items, as given, to
 * GymViewModel.addShoppingListToCart.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FoodShoppingListItem

internal class AddShoppingListToCartRef(
    private val viewModel: GymViewModel,
) : (List<FoodShoppingListItem>) -> Unit {
    override fun invoke(items: List<FoodShoppingListItem>) {
        viewModel.addShoppingListToCart(items)
    }
}
