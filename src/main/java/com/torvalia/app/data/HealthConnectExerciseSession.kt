/*
 * Describes one exercise session by epoch-millisecond start and end, with duration kept separately
 * in minutes.
 */
package com.torvalia.app.data

data class HealthConnectExerciseSession(
    val title: String?,
    val exerciseType: Int,
    val startTimeEpochMs: Long,
    val endTimeEpochMs: Long,
    val durationMinutes: Long,
    val source: HealthConnectRecordSource? = null,
)
