/*
 * Marks who wrote a chat message: the user or the assistant.
 */
package com.torvalia.app.ui

enum class WorkoutPlannerChatRole {
    USER,
    ASSISTANT
}
