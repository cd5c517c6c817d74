/*
 * Adapts GymViewModel.openRoom into a one-string function that takes the room code.
 */
package com.torvalia.app.ui

private class OpenRoom(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(code: String) = viewModel.openRoom(code)
}
