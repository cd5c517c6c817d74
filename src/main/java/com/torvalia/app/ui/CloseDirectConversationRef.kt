/*
 * Exposes viewModel.closeDirectConversation as a no-argument function value for callbacks.
 */
package com.torvalia.app.ui

private class CloseDirectConversationRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeDirectConversation()
}
