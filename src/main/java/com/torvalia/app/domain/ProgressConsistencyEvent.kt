/*
 * Counts one week's completed and logged workouts, from an inclusive start to an exclusive end,
 * next to the scheduled day count.
 */
package com.torvalia.app.domain

data class ProgressConsistencyEvent(
    val weekStartEpochMs: Long,
    val weekEndExclusiveEpochMs: Long,
    val completedWorkoutCount: Int,
    val loggedWorkoutCount: Int,
    val scheduledDayCount: Int,
)
