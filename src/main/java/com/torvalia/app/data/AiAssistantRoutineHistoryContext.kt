/*
 * Bundles a selected day id with routine days and recent workouts.
 */
package com.torvalia.app.data

data class AiAssistantRoutineHistoryContext(
    val selectedDayId: String,
    val routineDays: List<AiAssistantRoutineDay>,
    val recentWorkouts: List<AiAssistantRecentWorkout>,
)
