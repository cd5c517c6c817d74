/*
 * Holds one finished workout's summary: set and rep totals, duration, tracking interruptions, form
 * cues, optional tempo, range, symmetry and rep-duration stats, and its sets.
 */
package com.torvalia.app.domain

/**
 * As a data class it gets equals, hashCode and copy over every field, including the sets list.
 */
data class AiWorkoutCoachWorkout(
    val completedAtEpochMs: Long,
    val totalCameraCountedReps: Int,
    val completedSets: Int,
    val completedReps: Int,
    val missedSets: Int,
    val durationMs: Long,
    val trackingInterruptionCount: Int,
    val formCueCount: Int,
    val averageTempoRepsPerMinute: Double?,
    val averageRangeOfMotionPercent: Int?,
    val averageSymmetryPercent: Int?,
    val fastestRepDurationMs: Long?,
    val slowestRepDurationMs: Long?,
    val sets: List<AiWorkoutCoachSet>
)
