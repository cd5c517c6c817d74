/*
 * Summarises one recent workout for AI coaching as plain values: millisecond timing, set and rep
 * counts, interruption and cue counts, and per-exercise summaries.
 */
package com.torvalia.app.domain

/**
 * The three averages are nullable, so a summary can carry counts without tempo, range-of-motion or
 * symmetry figures.
 */
data class AiWorkoutCoachRecentWorkout(
    val workoutDayId: String,
    val completedAtEpochMs: Long,
    val durationMs: Long,
    val isCompleted: Boolean,
    val plannedSets: Int,
    val completedSets: Int,
    val completedReps: Int,
    val missedSets: Int,
    val trackingInterruptionCount: Int,
    val formCueCount: Int,
    val averageTempoRepsPerMinute: Double?,
    val averageRangeOfMotionPercent: Int?,
    val averageSymmetryPercent: Int?,
    val exercises: List<AiWorkoutCoachExerciseSummary>,
)
