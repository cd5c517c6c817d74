/*
 * Carries one suggested progression step: decision, optional exercise, load with its scope, reps,
 * rest and reason.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachAdjustment(
    val decision: AiWorkoutProgressionDecision,
    val exerciseId: String?,
    val title: String,
    val loadKg: Double?,
    val loadScope: AiWorkoutCoachLoadScope,
    val reps: Int?,
    val restSeconds: Int?,
    val reason: String
)
