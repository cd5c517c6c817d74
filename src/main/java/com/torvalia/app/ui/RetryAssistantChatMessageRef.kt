/*
 * Exposes viewModel.retryAssistantChatMessage as a no-argument function, so callers pass no
 * message text.
 */
package com.torvalia.app.ui

private class RetryAssistantChatMessageRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.retryAssistantChatMessage()
}
