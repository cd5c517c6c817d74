/*
 * No-argument function object forwarding each call to GymViewModel.clearShoppingCart.
 */
package com.torvalia.app.ui

internal class ClearShoppingCartRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearShoppingCart()
    }
}
