/*
 * Shows one assistant chat entry: it takes the message at the given position and hands it to
 * AssistantMessageBubble together with callbacks. Expanding or collapsing writes true or false
 * under the message id into the shared expandedSpecialistCards map. Saving a workout, applying a
 * routine or requesting a calendar change does not act at once; it stores a request in one of the
 * caller's MutableState holders, which the caller then handles. The local health action callback
 * is passed through untouched.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
private fun AssistantChatItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<AssistantChatMessage>,
    state: AssistantChatUiState,
    onConfirmLocalHealthAction: (AssistantLocalAction) -> Unit,
    expandedSpecialistCards: SnapshotStateMap<String, Boolean>,
    pendingSuggestionSave: MutableState<AssistantSuggestionSaveRequest?>,
    pendingRoutineApply: MutableState<AssistantApplyRoutineRequest?>,
    pendingProposal: MutableState<AssistantProposedCalendarMutation?>
) {
    // Requires index to be within items, or this throws IndexOutOfBoundsException.
    val message = items[index]
    val showSpecialistActivity = state.showSpecialistActivity
    // Kept with no key, so the same lambda survives every recomposition.
    val onExpandSpecialist =
        remember {
            { messageId: String -> expandedSpecialistCards[messageId] = true }
        }
    val onCollapseSpecialist =
        remember {
            { messageId: String -> expandedSpecialistCards[messageId] = false }
        }
    // Keyed on message so the stored request quotes the current message content, not one from an
    // earlier item.
    val onSaveSuggestion =
        remember(message) {
            { suggestion: AssistantSuggestedWorkout ->
                pendingSuggestionSave.value =
                    AssistantSuggestionSaveRequest(
                        suggestion = suggestion,
                        originalMessageContent = message.content
                    )
            }
        }
    val onApplyRoutine =
        remember(message) {
            { plan: AssistantRoutinePlan ->
                pendingRoutineApply.value =
                    AssistantApplyRoutineRequest(
                        plan = plan,
                        originalMessageContent = message.content
                    )
            }
        }
    val onRequestProposal =
        remember(message) {
            { proposal: AssistantProposedCalendarMutation -> pendingProposal.value = proposal }
        }

    AssistantMessageBubble(
        message = message,
        showSpecialistActivity = showSpecialistActivity,
        onExpandSpecialist = onExpandSpecialist,
        onCollapseSpecialist = onCollapseSpecialist,
        onSaveSuggestion = onSaveSuggestion,
        onApplyRoutine = onApplyRoutine,
        onRequestCalendarProposal = onRequestProposal,
        onConfirmLocalHealthAction = onConfirmLocalHealthAction
    )
}
