package com.torvalia.app.domain

/**
 * User profile input for AI coaching.
 *
 * Contains only coaching preferences. Holds no names, contact
 * details, photos, raw pose data, or camera frames.
 */
data class AiWorkoutCoachProfile(
    val goal: String,
    val experience: String,
    val currentTrainingStatus: String? = null,
    val trainingDays: List<String>,
    val targetWeightKg: Double?,
    val trainingPreference: String?,
    val ageYears: Int? = null,
    val bodyFatPercentage: Double? = null,
    val sessionDurationMinutes: Int? = null,
    val secondaryGoal: String? = null,
    val structuredLimitations: List<String> = emptyList(),
)
