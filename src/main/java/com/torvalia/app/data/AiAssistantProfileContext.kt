/*
 * Immutable profile data in which goal, experience, training days, equipment and a nullable target
 * weight must be passed, while the other fields default to null or, for limitations, an empty
 * list.
 */
package com.torvalia.app.data

data class AiAssistantProfileContext(
    val goal: String,
    val experience: String,
    val currentTrainingStatus: String? = null,
    val trainingDays: List<String>,
    val equipment: List<String>,
    val targetWeightKg: Double?,
    val ageYears: Int? = null,
    val bodyFatPercentage: Double? = null,
    val sessionDurationMinutes: Int? = null,
    val secondaryGoal: String? = null,
    val structuredLimitations: List<String> = emptyList()
)
