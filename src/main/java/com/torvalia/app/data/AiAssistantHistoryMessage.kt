/*
 * Immutable pairing of a message's text with its AiAssistantHistoryRole value.
 */
package com.torvalia.app.data

data class AiAssistantHistoryMessage(
    val role: AiAssistantHistoryRole,
    val text: String
)
