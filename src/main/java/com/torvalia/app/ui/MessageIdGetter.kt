/*
 * Extracts the id string from an assistant chat message.
 */
package com.torvalia.app.ui

private class MessageIdGetter : (AssistantChatMessage) -> String {
    @Suppress("unused")
    override fun invoke(message: AssistantChatMessage): String = message.id
}
