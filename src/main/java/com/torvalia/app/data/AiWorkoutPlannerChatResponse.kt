/*
 * Holds one normalized planner chat reply, as assembled by the client's chat parser and its
 * fallback.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerChatResponse(
    val phase: String,
    val message: String,
    val questions: List<String>,
    val plan: AiWorkoutPlannerChatPlan?,
    val unresolvedExercises: List<AiWorkoutPlannerUnresolvedExercise>,
    val disclaimer: String,
)
