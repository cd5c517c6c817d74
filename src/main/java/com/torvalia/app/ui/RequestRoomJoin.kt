/*
 * Adapts GymViewModel.requestRoomJoin into a function value that takes no arguments.
 */
package com.torvalia.app.ui

private class RequestRoomJoin(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.requestRoomJoin()
}
