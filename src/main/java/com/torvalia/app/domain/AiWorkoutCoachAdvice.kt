/*
 * Bundles a workout coach's advice: headline, wins, next-session text, watch-outs and a
 * disclaimer, plus richer optional fields. Only the first five values must be passed, so a caller
 * can build it from basic text alone.
 */
package com.torvalia.app.domain

/**
 * Defaults may read earlier parameters: summary copies headline, nextActions wraps nextSession in
 * a one-item list, and warnings reuses watchOuts; both movement insights and the adjustment
 * default to placeholders with null exercise ids, the adjustment using REPEAT, and confidence
 * starts at 0.0.
 */
data class AiWorkoutCoachAdvice(
    val headline: String,
    val wins: List<String>,
    val nextSession: String,
    val watchOuts: List<String>,
    val disclaimer: String,
    val summary: String = headline,
    val nextActions: List<String> = listOf(nextSession),
    val reason: String = "",
    val warnings: List<String> = watchOuts,
    val exerciseAlternatives: List<AiExerciseAlternative> = emptyList(),
    val confidence: Double = 0.0,
    val performanceChangeReason: String = "",
    val improvedMovement: AiWorkoutCoachMovementInsight = AiWorkoutCoachMovementInsight(
        exerciseId = null,
        title = "No clear movement",
        evidence = "Not enough comparable local data."
    ),
    val attentionMovement: AiWorkoutCoachMovementInsight = AiWorkoutCoachMovementInsight(
        exerciseId = null,
        title = "No clear movement",
        evidence = "Not enough comparable local data."
    ),
    val nextSessionPriority: String = "",
    val adjustment: AiWorkoutCoachAdjustment = AiWorkoutCoachAdjustment(
        decision = AiWorkoutProgressionDecision.REPEAT,
        exerciseId = null,
        title = "No specific movement",
        loadKg = null,
        loadScope = AiWorkoutCoachLoadScope.NOT_APPLICABLE,
        reps = null,
        restSeconds = null,
        reason = "Not enough comparable local data."
    )
)
