/*
 * Holds one exercise's set count, completed reps and averaged load, effort, tempo, motion and
 * symmetry metrics, where any metric may be null.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachExerciseSummary(
    val exerciseTitle: String,
    val setCount: Int,
    val completedReps: Int,
    val averageWeightKg: Double?,
    val maximumWeightKg: Double?,
    val averageRir: Double?,
    val averageTempoRepsPerMinute: Double?,
    val averageRangeOfMotionPercent: Int?,
    val averageSymmetryPercent: Int?,
    val exerciseId: String = "",
)
