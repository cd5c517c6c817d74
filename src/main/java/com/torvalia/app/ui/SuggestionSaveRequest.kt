/*
 * Marks the captured chat turn as awaiting a suggestion save; the suggestion text itself is not
 * stored.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState

private class SuggestionSaveRequest(
    private val turn: AssistantChatMessage,
    private val pendingSuggestionSave: MutableState<AssistantChatMessage?>
) : (String) -> Unit {
    @Suppress("unused")
    override fun invoke(suggestion: String) {
        // Replaces any turn that is already pending.
        pendingSuggestionSave.value = turn
    }
}
