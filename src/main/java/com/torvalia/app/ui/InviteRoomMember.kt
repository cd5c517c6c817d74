/*
 * Adapts GymViewModel.inviteRoomMember into a one-string function that takes the username.
 */
package com.torvalia.app.ui

private class InviteRoomMember(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(username: String) = viewModel.inviteRoomMember(username)
}
