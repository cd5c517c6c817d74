/*
 * One earlier chat turn: a role string paired with its text.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerChatHistoryMessage(
    val role: String,
    val text: String,
)
