/*
 * One parsed planner day: its id, its focus text and its routine exercises.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerDay(
    val dayId: String,
    val focus: String,
    val exercises: List<AiAssistantRoutineExercise>,
)
