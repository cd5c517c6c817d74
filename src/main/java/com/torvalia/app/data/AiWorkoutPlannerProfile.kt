/*
 * Describes the planner profile: goal, experience, training days, equipment and optional age, body
 * fat, session length and limitation details.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerProfile(
    val goal: String,
    val experience: String,
    val currentTrainingStatus: String? = null,
    val trainingDays: List<String>,
    val equipment: List<String>,
    val targetWeightKg: Double?,
    val limitations: String?,
    val ageYears: Int? = null,
    val bodyFatPercentage: Double? = null,
    val sessionDurationMinutes: Int? = null,
    val secondaryGoal: String? = null,
    val structuredLimitations: List<String> = emptyList()
)
