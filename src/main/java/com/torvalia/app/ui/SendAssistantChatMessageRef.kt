/*
 * Wraps viewModel.sendAssistantChatMessage, passing message text and attachment strings; unlike
 * the other wrappers, this class is public.
 */
package com.torvalia.app.ui

class SendAssistantChatMessageRef(private val viewModel: GymViewModel) : (String, List<String>) -> Unit {
    override fun invoke(message: String, attachments: List<String>) = viewModel.sendAssistantChatMessage(message, attachments)
}
