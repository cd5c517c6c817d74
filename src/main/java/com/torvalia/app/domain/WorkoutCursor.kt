/*
 * Holds a workout position: item, set, reps done there and overall, and completion.
 */
package com.torvalia.app.domain

data class WorkoutCursor(
    val itemIndex: Int,
    val setIndex: Int,
    val repsCompleted: Int,
    val totalCompletedReps: Int,
    val isComplete: Boolean,
)
