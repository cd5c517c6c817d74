package com.torvalia.app.domain

/**
 * Structured shape for AI-generated outputs.
 */
data class AiStructuredResult(
    val summary: String,
    val nextActions: List<String>,
    val reason: String,
    val warnings: List<String>,
    val exerciseAlternatives: List<AiExerciseAlternative>,
    val confidence: Double
)
