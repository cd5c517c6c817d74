/*
 * Holds one progress timeline entry: an id, a millisecond timestamp, its kind, and optional
 * payload fields that stay null unless supplied.
 */
package com.torvalia.app.domain

data class ProgressTimelineEvent(
    val id: String,
    val timestampMs: Long,
    val kind: ProgressTimelineKind,
    val workout: ProgressWorkoutEvent? = null,
    val personalRecord: ProgressPersonalRecordEvent? = null,
    val bodyWeight: ProgressBodyWeightEvent? = null,
    val measurements: ProgressMeasurementEvent? = null,
    val photo: ProgressPhotoEvent? = null,
    val consistency: ProgressConsistencyEvent? = null,
)
