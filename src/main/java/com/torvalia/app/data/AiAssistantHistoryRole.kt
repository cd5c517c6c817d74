/*
 * Two speaker roles for chat history, each paired with a fixed lowercase string in wireValue.
 */
package com.torvalia.app.data

enum class AiAssistantHistoryRole(
    val wireValue: String
) {
    USER("user"),
    ASSISTANT("assistant")
}
