/*
 * Carries one AI-generated weekly review as immutable text fields, plus the AiStructuredResult
 * fields other than summary, which default to empty lists, an empty reason and zero confidence.
 */
package com.torvalia.app.domain

/**
 * The covered week starts at weekStartEpochMs inclusive and ends before weekEndExclusiveEpochMs,
 * so that instant belongs to the next window.
 */
data class AiWeeklyReview(
    val weekStartEpochMs: Long,
    val weekEndExclusiveEpochMs: Long,
    val summary: String,
    val progressSummary: String,
    val consistencySummary: String,
    val bestImprovement: String,
    val mainWeakness: String,
    val nextWeekRecommendation: String,
    val recoveryReminder: String,
    val motivation: String,
    val disclaimer: String,
    val nextActions: List<String> = emptyList(),
    val reason: String = "",
    val warnings: List<String> = emptyList(),
    val exerciseAlternatives: List<AiExerciseAlternative> = emptyList(),
    val confidence: Double = 0.0
)
