/*
 * Holds the streak and completion totals that summarize returns.
 */
package com.torvalia.app.domain

data class WorkoutStreakSummary(
    val currentPlannedDayStreak: Int,
    val bestPlannedDayStreak: Int,
    val completedWorkoutCount: Int,
    val lastCompletedAtEpochMs: Long?,
)
