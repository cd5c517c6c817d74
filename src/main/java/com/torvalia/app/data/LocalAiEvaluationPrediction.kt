/*
 * Records a predicted intent with its confidence and local-answer flag.
 */
package com.torvalia.app.data

data class LocalAiEvaluationPrediction(
    val intent: String,
    val confidence: Float,
    val localAnswerEligible: Boolean = false,
) {
    init {
        require(intent.isNotBlank()) { "prediction intent must not be blank" }
        // The bounds are inclusive, so exactly 0 and 1 pass.
        require(confidence in 0f..1f) { "prediction confidence must be between 0 and 1" }
    }
}
