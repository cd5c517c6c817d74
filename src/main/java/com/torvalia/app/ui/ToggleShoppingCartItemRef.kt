/*
 * Function object passing a cart item id and its checked state to
 * GymViewModel.toggleShoppingCartItem.
 */
package com.torvalia.app.ui

internal class ToggleShoppingCartItemRef(
    private val viewModel: GymViewModel,
) : (String, Boolean) -> Unit {
    override fun invoke(itemId: String, checked: Boolean) {
        viewModel.toggleShoppingCartItem(itemId, checked)
    }
}
