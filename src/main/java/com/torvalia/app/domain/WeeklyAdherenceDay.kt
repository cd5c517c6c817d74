/*
 * Summarizes one weekday's planned and finished workout counts together with the adherence status
 * assigned to that day.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.WorkoutDay

data class WeeklyAdherenceDay(
    val day: WorkoutDay,
    val dayStartEpochMs: Long,
    val scheduledActionCount: Int,
    val completedWorkoutCount: Int,
    val endedEarlyWorkoutCount: Int,
    val status: WeeklyAdherenceStatus,
) {
    val isScheduled: Boolean get() = scheduledActionCount > 0
    /**
     * True only for the three COMPLETED statuses; EXTRA_COMPLETED and ENDED_EARLY do not count.
     */
    val countsAsCompleted: Boolean
        get() = status in setOf(
            WeeklyAdherenceStatus.COMPLETED,
            WeeklyAdherenceStatus.COMPLETED_EARLY,
            WeeklyAdherenceStatus.COMPLETED_LATE,
        )
}
