/*
 * Summarizes an intent-classification evaluation run and rejects, at construction, any counts or
 * scores outside their valid ranges.
 */
package com.torvalia.app.data

data class LocalAiClassificationMetrics(
    val sampleCount: Int,
    val correctCount: Int,
    val accuracy: Double,
    val macroF1: Double,
    val safetySensitiveCount: Int,
    val safetySensitiveLocalAnswerCount: Int,
    val labels: Set<String>,
    val confusionMatrix: Map<String, Map<String, Int>>,
) {
    init {
        require(sampleCount >= 0)
        require(correctCount in 0..sampleCount)
        require(accuracy in 0.0..1.0)
        require(macroF1 in 0.0..1.0)
        require(safetySensitiveCount >= 0)
        // Local answers on sensitive samples are a subset of those samples, so 3 sensitive samples
        // allow 0 to 3 local answers.
        require(safetySensitiveLocalAnswerCount in 0..safetySensitiveCount)
    }
}
