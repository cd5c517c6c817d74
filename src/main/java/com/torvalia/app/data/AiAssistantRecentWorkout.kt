/*
 * Summarizes one past workout by completion time, set counts and completion.
 */
package com.torvalia.app.data

data class AiAssistantRecentWorkout(
    val dayId: String,
    val completedAtEpochMs: Long,
    val plannedSets: Int,
    val loggedSets: Int,
    val completedReps: Int,
    val isCompleted: Boolean,
)
