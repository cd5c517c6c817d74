/*
 * Holds one intent classification result and checks it at construction, so any invalid prediction
 * fails with IllegalArgumentException.
 */
package com.torvalia.app.data

data class IntentPrediction(
    val intentId: String,
    val confidence: Float,
    val secondBestConfidence: Float = 0f,
    val normalizedText: String,
    val source: IntentSource,
    val modelVersion: String? = null,
    val labelsVersion: String? = null,
) {
    /**
     * This is the gap between the top and runner-up scores, e.g. 0.8 and 0.5 give about 0.3. It is
     * never negative because init requires secondBestConfidence to be at most confidence.
     */
    val confidenceMargin: Float get() = confidence - secondBestConfidence

    init {
        require(intentId.isNotBlank()) { "intentId must not be blank" }
        require(normalizedText.isNotBlank()) { "normalizedText must not be blank" }
        // Both bounds are inclusive, so exactly 0 and 1 are accepted.
        require(confidence.isFinite() && confidence in 0f..1f) { "confidence must be between 0 and 1" }
        require(secondBestConfidence.isFinite() && secondBestConfidence in 0f..1f) {
            "secondBestConfidence must be between 0 and 1"
        }
        require(secondBestConfidence <= confidence) { "secondBestConfidence cannot exceed confidence" }
        // Only local ParsBERT predictions must carry version strings, while RULE and SERVER
        // predictions may leave them null.
        if (source == IntentSource.PARSBERT_LOCAL) {
            require(!modelVersion.isNullOrBlank()) { "local ParsBERT predictions require modelVersion" }
            require(!labelsVersion.isNullOrBlank()) { "local ParsBERT predictions require labelsVersion" }
        }
    }

    // Alternate names for the primary fields.
    val topIntent: String get() = intentId
    val topProbability: Float get() = confidence
    val secondProbability: Float get() = secondBestConfidence
    val labelVersion: String? get() = labelsVersion
}
