/*
 * Bundles the message, earlier turns, planner request, exercise catalog and an optional draft
 * plan, null by default.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerChatRequest(
    val message: String,
    val history: List<AiWorkoutPlannerChatHistoryMessage>,
    val planner: AiWorkoutPlannerRequest,
    val appExerciseCatalog: List<AiWorkoutPlannerAppExercise>,
    val draftPlan: AiWorkoutPlannerChatPlan? = null,
)
