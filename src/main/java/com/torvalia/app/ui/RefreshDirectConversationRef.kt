/*
 * Exposes viewModel.refreshDirectConversation as a no-argument function value for callbacks.
 */
package com.torvalia.app.ui

private class RefreshDirectConversationRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshDirectConversation()
}
