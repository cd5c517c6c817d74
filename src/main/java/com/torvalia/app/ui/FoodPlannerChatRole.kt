/*
 * Tells whether a chat message comes from the user or the assistant.
 */
package com.torvalia.app.ui

enum class FoodPlannerChatRole {
    USER,
    ASSISTANT,
}
