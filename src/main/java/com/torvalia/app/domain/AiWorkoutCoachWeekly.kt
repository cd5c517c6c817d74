/*
 * Holds one week's coaching summary as immutable data: planned-day counts, completed and due,
 * total completed equivalent sets, and per-muscle-group entries.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachWeekly(
    val startEpochMs: Long,
    val endExclusiveEpochMs: Long,
    val plannedDayCount: Int,
    val completedPlannedDayCount: Int,
    val duePlannedDayCount: Int,
    val completedDuePlannedDayCount: Int,
    val totalCompletedEquivalentSets: Double,
    val muscleGroups: List<AiWorkoutCoachMuscleGroup>
)
