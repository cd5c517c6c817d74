/*
 * Holds paired current and previous workout measurements alongside their deltas, with value-based
 * equality and copy from being a data class.
 */
package com.torvalia.app.domain

/**
 * Tempo and range-of-motion fields are nullable, so a missing average can be held, while rep,
 * form-cue and tracking-interruption deltas are always present.
 */
data class LocalWorkoutProgressComparison(
    val previousCompletedAtEpochMs: Long,
    val currentCompletedReps: Int,
    val previousCompletedReps: Int,
    val repDelta: Int,
    val currentAverageTempoRepsPerMinute: Double?,
    val previousAverageTempoRepsPerMinute: Double?,
    val tempoDeltaPercent: Int?,
    val currentAverageRangeOfMotionPercent: Int?,
    val previousAverageRangeOfMotionPercent: Int?,
    val rangeOfMotionDeltaPercent: Int?,
    val formCueDelta: Int,
    val trackingInterruptionDelta: Int
)
