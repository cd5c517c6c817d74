/*
 * Draws one lazy-list row as a chat bubble, passing onApply along with a flag from comparing the
 * item against the last of state's chat messages.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FoodPlannerItemContent(
    private val items: List<Any?>,
    private val state: FoodPlannerUiState,
    private val onApply: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the item at this index is not a chat message.
        val item = items[index] as FoodPlannerChatMessage
        // Only the latest message that carries a plan offers the apply action.
        FoodPlannerChatBubble(
            item,
            item.id == state.chatMessages.lastOrNull()?.id && item.plan != null,
            onApply,
        )
    }
}
