/*
 * Holds dashboard counts, external volume in kilograms, and current and best planned-day streaks
 * as one immutable value.
 */
package com.torvalia.app.domain

data class ProgressDashboardTotals(
    val completedWorkoutCount: Int,
    val loggedSetCount: Int,
    val loggedRepCount: Int,
    val externalVolumeKg: Double,
    val personalRecordCount: Int,
    val bodyWeightEntryCount: Int,
    val measurementEntryCount: Int,
    val photoCount: Int,
    val currentPlannedDayStreak: Int,
    val bestPlannedDayStreak: Int,
)
