package com.torvalia.app.ui

/**
 * Keeps argument order: the list goes first and the string second, exactly as received.
 */
class OpenAssistantChatWithExerciseVideo(private val viewModel: GymViewModel) : (List<String>, String) -> Unit {
    override fun invoke(p1: List<String>, p2: String) {
        viewModel.openAssistantChatWithExerciseVideo(p1, p2)
    }
}
