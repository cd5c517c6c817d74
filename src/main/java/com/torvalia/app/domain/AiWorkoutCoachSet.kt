/*
 * Holds one finished set as an immutable value: the planned rep count beside the nullable camera
 * and actual counts, load with equipment and scope labels, rir, rest, averaged tempo, motion and
 * pause figures, and completion time.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachSet(
    val exerciseTitle: String,
    val setNumber: Int,
    val plannedReps: Int,
    val cameraRepsCompleted: Int?,
    val actualReps: Int?,
    val weightKg: Double?,
    val loadEquipment: String = "other",
    val loadScope: String = "total",
    val rir: Int?,
    val restMs: Int?,
    val averageTempoRepsPerMinute: Double?,
    val averageRangeOfMotionPercent: Int?,
    val averageSymmetryPercent: Int?,
    val averageConsistencyPercent: Int?,
    val averageBottomPauseMs: Long?,
    val averageTopPauseMs: Long?,
    val completedAtEpochMs: Long,
    val exerciseId: String = "",
)
