/*
 * Adapts GymViewModel.createRoom into a two-string function that passes title and then
 * routineTitle through unchanged.
 */
package com.torvalia.app.ui

private class CreateRoom(private val viewModel: GymViewModel) : (String, String) -> Unit {
    override fun invoke(
        title: String,
        routineTitle: String
    ) = viewModel.createRoom(title, routineTitle)
}
