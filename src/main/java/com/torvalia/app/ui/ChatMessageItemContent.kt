/*
 * Renders the chat message at a lazy-list index by handing it to WorkoutPlannerChatBubble,
 * together with the shared planner state and the screen callbacks under the bubble's own parameter
 * names. It holds no state of its own, and each call reads the current items and state that were
 * passed in at construction.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torvalia.app.model.ExerciseType

private class ChatMessageItemContent(
    private val items: List<WorkoutPlannerChatMessage>,
    private val state: WorkoutPlannerUiState,
    private val onOpenMoveDetails: (ExerciseType) -> Unit,
    private val onApproveCustomExercise: (String, Int, String) -> Unit,
    private val onRequestAlternative: (String, Int, String) -> Unit,
    private val onApply: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items; editability below is judged against state.chatMessages
        // rather than items.
        val message = items[index]
        WorkoutPlannerChatBubble(
            message = message,
            // Only the last chat message, and only when it carries a plan, is the current one.
            isEditable = message.id == state.chatMessages.lastOrNull()?.id && message.plan != null,
            validationErrorExerciseKeys = state.approvedCustomExerciseKeys,
            onOpenExerciseDetail = onOpenMoveDetails,
            onAddExercise = onApproveCustomExercise,
            onReplaceExercise = onRequestAlternative,
            onRetryAiPlannerChat = onApply
        )
    }
}
