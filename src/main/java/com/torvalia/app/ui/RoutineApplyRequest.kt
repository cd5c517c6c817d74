/*
 * Marks the captured chat turn as awaiting a routine apply; the prompt argument is ignored.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState

private class RoutineApplyRequest(
    private val turn: AssistantChatMessage,
    private val pendingRoutineApply: MutableState<AssistantChatMessage?>
) : (String) -> Unit {
    @Suppress("unused")
    override fun invoke(prompt: String) {
        // Replaces any turn that is already pending.
        pendingRoutineApply.value = turn
    }
}
