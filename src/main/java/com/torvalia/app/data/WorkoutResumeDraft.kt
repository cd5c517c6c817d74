/*
 * Snapshot of a workout's day, item and set position, rep counts and start time, saved by
 * WorkoutResumeStore.
 */
package com.torvalia.app.data

import com.torvalia.app.model.WorkoutDay

data class WorkoutResumeDraft(
    val workoutDay: WorkoutDay,
    val itemIndex: Int,
    val setIndex: Int,
    val repsCompleted: Int,
    val totalCompletedReps: Int,
    val startedAtEpochMs: Long,
)
