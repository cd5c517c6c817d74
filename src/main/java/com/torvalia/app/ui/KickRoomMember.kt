/*
 * Adapts GymViewModel.kickRoomMember into a one-string function that takes the username.
 */
package com.torvalia.app.ui

private class KickRoomMember(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.kickRoomMember(username)
}
