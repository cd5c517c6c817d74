/*
 * Exposes viewModel.openDirectConversation as a function taking a user id string.
 */
package com.torvalia.app.ui

private class OpenDirectConversationRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(userId: String) = viewModel.openDirectConversation(userId)
}
