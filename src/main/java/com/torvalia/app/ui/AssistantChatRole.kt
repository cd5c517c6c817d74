/*
 * Marks whether a chat message came from the user or the assistant.
 */
package com.torvalia.app.ui

enum class AssistantChatRole {
    USER,
    ASSISTANT,
}
