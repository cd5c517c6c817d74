/*
 * A whole plan: a headline, rationale lines and its list of days.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerChatPlan(
    val headline: String,
    val rationale: List<String>,
    val days: List<AiWorkoutPlannerChatDay>,
)
