/*
 * Exposes viewModel.openAssistantChat as a no-argument function value for callbacks.
 */
package com.torvalia.app.ui

private class OpenAssistantChatRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openAssistantChat()
}
