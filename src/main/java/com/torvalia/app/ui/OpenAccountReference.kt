/*
 * A no-argument callback; each call runs GymViewModel.openAccount.
 */
package com.torvalia.app.ui

internal class OpenAccountReference(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openAccount()
    }
}
