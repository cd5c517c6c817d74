/*
 * Adapts GymViewModel.refreshHealthConnect into a function value that takes no arguments.
 */
package com.torvalia.app.ui

private class RefreshHealthConnect(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshHealthConnect()
}
