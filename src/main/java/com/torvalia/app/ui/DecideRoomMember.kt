/*
 * Adapts GymViewModel.decideRoomMember into a two-string function that forwards username and then
 * status in that order.
 */
package com.torvalia.app.ui

private class DecideRoomMember(private val viewModel: GymViewModel) : (String, String) -> Unit {
    override fun invoke(
        username: String,
        status: String
    ) = viewModel.decideRoomMember(username, status)
}
