/*
 * Adapts GymViewModel.closeRoom into a function value that takes no arguments.
 */
package com.torvalia.app.ui

private class CloseRoom(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeRoom()
}
