/*
 * Adapts GymViewModel.refreshRoom into a function value that takes no arguments.
 */
package com.torvalia.app.ui

private class RefreshRoom(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshRoom()
}
