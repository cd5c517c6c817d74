/*
 * Carries a training profile and turns it into a JSONObject whose keys mirror the fields in
 * snake_case. String lists are wrapped as JSON arrays, and absent optional values are written as
 * explicit JSON null so every key is always present.
 */
package com.torvalia.app.domain

import org.json.JSONArray
import org.json.JSONObject

/**
 * Six optional fields have defaults and may be omitted. trainingDays, equipment, targetWeightKg
 * and preference have no default and must always be passed, even when the two nullable ones are
 * null.
 */
data class AiWeeklyReviewProfile(
    val goal: String,
    val experience: String,
    val currentTrainingStatus: String? = null,
    val trainingDays: List<String>,
    val equipment: List<String>,
    val targetWeightKg: Double?,
    val preference: String?,
    val ageYears: Int? = null,
    val bodyFatPercentage: Double? = null,
    val sessionDurationMinutes: Int? = null,
    val secondaryGoal: String? = null,
    val structuredLimitations: List<String> = emptyList(),
) {
    /**
     * An empty structuredLimitations list is written as [] rather than null, while a null
     * secondaryGoal or ageYears is written as null.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("goal", goal)
        .put("experience", experience)
        .put("current_training_status", currentTrainingStatus ?: JSONObject.NULL)
        .put("training_days", JSONArray(trainingDays))
        .put("equipment", JSONArray(equipment))
        .put("target_weight_kg", targetWeightKg ?: JSONObject.NULL)
        .put("preference", preference ?: JSONObject.NULL)
        .put("age_years", ageYears ?: JSONObject.NULL)
        .put("body_fat_percentage", bodyFatPercentage ?: JSONObject.NULL)
        .put("session_duration_minutes", sessionDurationMinutes ?: JSONObject.NULL)
        .put("secondary_goal", secondaryGoal ?: JSONObject.NULL)
        .put("structured_limitations", JSONArray(structuredLimitations))
}
