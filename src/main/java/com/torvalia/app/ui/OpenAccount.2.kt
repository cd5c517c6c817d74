/*
 * Adapts GymViewModel.openAccount into a function value that takes no arguments.
 */
package com.torvalia.app.ui

private class OpenAccount(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openAccount()
}
