/*
 * Holds one exercise's weekly aggregates and turns them into an org.json object with snake_case
 * keys. Counts are always written as numbers. Missing averages are written as JSONObject.NULL, so
 * the key is kept with an explicit null instead of being left out.
 */
package com.torvalia.app.domain

import org.json.JSONObject

data class AiWeeklyReviewExercise(
    val exerciseId: String,
    val title: String,
    val setCount: Int,
    val completedReps: Int,
    val averageWeightKg: Double?,
    val maximumWeightKg: Double?,
    val averageRir: Double?,
    val averageTempoRepsPerMinute: Double?,
    val averageRangeOfMotionPercent: Int?,
    val averageSymmetryPercent: Int?,
    val formCueCount: Int,
) {
    /**
     * Builds a new object on each call. For example, if averageRir is null the output contains
     * "average_rir": null, while set_count, completed_reps and form_cue_count are never null.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("exercise_id", exerciseId)
        .put("title", title)
        .put("set_count", setCount)
        .put("completed_reps", completedReps)
        .put("average_weight_kg", averageWeightKg ?: JSONObject.NULL)
        .put("maximum_weight_kg", maximumWeightKg ?: JSONObject.NULL)
        .put("average_rir", averageRir ?: JSONObject.NULL)
        .put("average_tempo_reps_per_minute", averageTempoRepsPerMinute ?: JSONObject.NULL)
        .put("average_range_of_motion_percent", averageRangeOfMotionPercent ?: JSONObject.NULL)
        .put("average_symmetry_percent", averageSymmetryPercent ?: JSONObject.NULL)
        .put("form_cue_count", formCueCount)
}
