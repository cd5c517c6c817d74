/*
 * Holds one week's summary of workout results and turns it into a JSON object for an AI weekly
 * review. Callers build the data class with all figures already computed, then call toJson to get
 * snake_case keys, with each exercise nested through its own toJson.
 */
package com.torvalia.app.domain

import org.json.JSONArray
import org.json.JSONObject

/**
 * As a data class, equality, hashing and copy cover every field, including the exercises list. The
 * class stores each value as given and does no checks between the counts.
 */
data class AiWeeklyReviewWeek(
    val startEpochMs: Long,
    val endExclusiveEpochMs: Long,
    val plannedDayCount: Int,
    val duePlannedDayCount: Int,
    val completedPlannedDayCount: Int,
    val completedDuePlannedDayCount: Int,
    val missedPlannedDayCount: Int,
    val endedEarlyPlannedDayCount: Int,
    val workoutCount: Int,
    val completedWorkoutCount: Int,
    val endedEarlyWorkoutCount: Int,
    val totalPlannedSets: Int,
    val totalCompletedSets: Int,
    val totalMissedSets: Int,
    val completedReps: Int,
    val externalLoadVolumeKg: Double,
    val averageCompletionPercent: Int?,
    val trackingInterruptionCount: Int,
    val formCueCount: Int,
    val repRecordCount: Int,
    val averageTempoRepsPerMinute: Double?,
    val averageRangeOfMotionPercent: Int?,
    val averageSymmetryPercent: Int?,
    val exercises: List<AiWeeklyReviewExercise>
) {
    /**
     * Each nullable average is written as JSONObject.NULL when absent, because org.json's put with
     * a Kotlin null would remove the key. This way the key is always present with an explicit
     * null. Exercises are appended in list order, so an empty list gives an empty array.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("start_epoch_ms", startEpochMs)
        .put("end_exclusive_epoch_ms", endExclusiveEpochMs)
        .put("planned_day_count", plannedDayCount)
        .put("due_planned_day_count", duePlannedDayCount)
        .put("completed_planned_day_count", completedPlannedDayCount)
        .put("completed_due_planned_day_count", completedDuePlannedDayCount)
        .put("missed_planned_day_count", missedPlannedDayCount)
        .put("ended_early_planned_day_count", endedEarlyPlannedDayCount)
        .put("workout_count", workoutCount)
        .put("completed_workout_count", completedWorkoutCount)
        .put("ended_early_workout_count", endedEarlyWorkoutCount)
        .put("total_planned_sets", totalPlannedSets)
        .put("total_completed_sets", totalCompletedSets)
        .put("total_missed_sets", totalMissedSets)
        .put("completed_reps", completedReps)
        .put("external_load_volume_kg", externalLoadVolumeKg)
        .put("average_completion_percent", averageCompletionPercent ?: JSONObject.NULL)
        .put("tracking_interruption_count", trackingInterruptionCount)
        .put("form_cue_count", formCueCount)
        .put("rep_record_count", repRecordCount)
        .put("average_tempo_reps_per_minute", averageTempoRepsPerMinute ?: JSONObject.NULL)
        .put("average_range_of_motion_percent", averageRangeOfMotionPercent ?: JSONObject.NULL)
        .put("average_symmetry_percent", averageSymmetryPercent ?: JSONObject.NULL)
        .put("exercises", JSONArray().also { result -> exercises.forEach { result.put(it.toJson()) } })
}
