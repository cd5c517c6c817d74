/*
 * A two-argument callable that passes the image strings and exercise title, unchanged and in that
 * order, to openAssistantChatWithExerciseVideo.
 */
package com.torvalia.app.ui

class OpenAssistantChatWithExerciseVideo(private val viewModel: GymViewModel) : (List<String>, String) -> Unit {
    override fun invoke(images: List<String>, exerciseTitle: String) {
        viewModel.openAssistantChatWithExerciseVideo(images, exerciseTitle)
    }
}
