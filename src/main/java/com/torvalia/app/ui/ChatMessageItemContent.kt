package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Draws one chat bubble per index. The latest-plan check reads state.chatMessages, not items, so
 * it holds only when both lists end with the same message.
 */
private class ChatMessageItemContent(
    private val items: List<WorkoutPlannerChatMessage>,
    private val state: WorkoutPlannerUiState,
    private val onOpenMoveDetails: (String) -> Unit,
    private val onApproveCustomExercise: (String, String, String) -> Unit,
    private val onRequestAlternative: (String, String, String) -> Unit,
    private val onApply: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws.
        val message = items[index]
        WorkoutPlannerChatBubble(
            message = message,
            // Only the last chat message, and only when it carries a plan, is the current one.
            isLatestPlanMessage = message.id == state.chatMessages.lastOrNull()?.id && message.plan != null,
            approvedCustomExerciseKeys = state.approvedCustomExerciseKeys,
            onOpenMoveDetails = onOpenMoveDetails,
            onApproveCustomExercise = onApproveCustomExercise,
            onRequestAlternative = onRequestAlternative,
            onApply = onApply
        )
    }
}
