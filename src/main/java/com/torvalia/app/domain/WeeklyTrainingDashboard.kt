/*
 * Bundles the week window with its adherence and muscle-volume results.
 */
package com.torvalia.app.domain

data class WeeklyTrainingDashboard(
    val window: TrainingWeekWindow,
    val adherence: WeeklyAdherenceSummary,
    val muscleVolume: WeeklyMuscleVolume,
)
