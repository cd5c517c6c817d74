/*
 * Exposes viewModel.saveAssistantChatSuggestions as a function that takes the content string.
 */
package com.torvalia.app.ui

private class SaveAssistantChatSuggestionsRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(content: String) = viewModel.saveAssistantChatSuggestions(content)
}
