/*
 * Carries a phase, a message, follow-up questions, an optional plan and a disclaimer.
 */
package com.torvalia.app.data

data class AiFoodPlannerChatResponse(
    val phase: String,
    val message: String,
    val questions: List<String>,
    val plan: AiFoodPlannerChatPlan?,
    val disclaimer: String
)
