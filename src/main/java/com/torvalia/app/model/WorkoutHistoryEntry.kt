/*
 * Record of one workout session with its logged sets, timing, counters and sharing policy,
 * rejecting negative counters at construction.
 */
package com.torvalia.app.model

import java.util.UUID

data class WorkoutHistoryEntry(
    val id: String = UUID.randomUUID().toString(),
    val workoutDay: WorkoutDay,
    val startedAtEpochMs: Long,
    val completedAtEpochMs: Long,
    val durationMs: Long,
    val totalCameraCountedReps: Int,
    val sets: List<LoggedSet>,
    val isCompleted: Boolean = true,
    val trackingInterruptionCount: Int = 0,
    val formCueCount: Int = 0,
    val sharing: SharePolicy = SharePolicy(),
) {
    init {
        require(trackingInterruptionCount >= 0)
        require(formCueCount >= 0)
    }

    /**
     * Recomputed on every access as the sum of each set's load volume, giving zero when there are
     * no sets.
     */
    val externalLoadVolumeKg: Double
        get() = sets.sumOf { it.externalLoadVolumeKg }
}
