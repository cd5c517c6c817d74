/*
 * Wraps viewModel.openDirectConversationById, which takes a conversation id rather than a user id.
 */
package com.torvalia.app.ui

private class OpenDirectConversationByIdRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(conversationId: String) = viewModel.openDirectConversationById(conversationId)
}
