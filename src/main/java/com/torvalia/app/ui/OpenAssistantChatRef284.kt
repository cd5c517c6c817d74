/*
 * Wraps a GymViewModel as a no-argument function that calls openAssistantChat.
 */
package com.torvalia.app.ui

private class OpenAssistantChatRef284(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openAssistantChat()
    }
}
