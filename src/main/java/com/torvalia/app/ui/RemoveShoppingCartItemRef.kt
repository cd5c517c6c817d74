/*
 * Function object passing a cart item id string to GymViewModel.removeShoppingCartItem.
 */
package com.torvalia.app.ui

internal class RemoveShoppingCartItemRef(
    private val viewModel: GymViewModel,
) : (String) -> Unit {
    override fun invoke(itemId: String) {
        viewModel.removeShoppingCartItem(itemId)
    }
}
