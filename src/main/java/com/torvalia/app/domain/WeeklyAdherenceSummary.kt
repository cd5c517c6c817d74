/*
 * Bundles a week's planned-day and workout counts with per-day detail and derives two completion
 * ratios, each null instead of dividing by zero.
 */
package com.torvalia.app.domain

data class WeeklyAdherenceSummary(
    val plannedDayCount: Int,
    val duePlannedDayCount: Int,
    val completedPlannedDayCount: Int,
    val completedDuePlannedDayCount: Int,
    val endedEarlyPlannedDayCount: Int,
    val missedPlannedDayCount: Int,
    val completedWorkoutCount: Int,
    val endedEarlyWorkoutCount: Int,
    val extraCompletedWorkoutCount: Int,
    val extraEndedEarlyWorkoutCount: Int,
    val days: List<WeeklyAdherenceDay>
) {
    /**
     * With 3 of 4 due days completed, this gives 0.75; wholeWeekProgress instead divides by all
     * planned days.
     */
    val adherenceToDate: Double?
        get() = if (duePlannedDayCount > 0) completedDuePlannedDayCount.toDouble() / duePlannedDayCount.toDouble() else null

    val wholeWeekProgress: Double?
        get() = if (plannedDayCount > 0) completedPlannedDayCount.toDouble() / plannedDayCount.toDouble() else null
}
