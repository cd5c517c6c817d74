/*
 * Checks its thresholds once at construction, then grades each intent prediction HIGH, MEDIUM or
 * LOW from its confidence and margin, and reports model or labels version mismatches.
 */
package com.torvalia.app.data

data class ConfidencePolicy(
    val configVersion: String,
    val modelVersion: String,
    val labelsVersion: String,
    val highThreshold: Float,
    val clarificationThreshold: Float,
    val minimumHighMargin: Float,
    val minimumMediumMargin: Float,
) {
    /**
     * These checks mean every HIGH requirement is at least as strict as the matching MEDIUM one.
     */
    init {
        require(configVersion.isNotBlank()) { "configVersion must not be blank" }
        require(modelVersion.isNotBlank()) { "modelVersion must not be blank" }
        require(labelsVersion.isNotBlank()) { "labelsVersion must not be blank" }
        require(clarificationThreshold in 0f..1f)
        require(highThreshold in 0f..1f)
        require(clarificationThreshold < highThreshold) {
            "clarificationThreshold must be lower than highThreshold"
        }
        require(minimumHighMargin in 0f..1f)
        require(minimumMediumMargin in 0f..1f)
        require(minimumMediumMargin <= minimumHighMargin) {
            "minimumMediumMargin must not exceed minimumHighMargin"
        }
    }

    fun bandFor(prediction: IntentPrediction): ConfidenceBand {
        return when {
            // Confidence and margin must both pass: with highThreshold 0.8 and minimumHighMargin
            // 0.2, confidence 0.9 with margin 0.1 falls through to the MEDIUM check.
            prediction.confidence >= highThreshold && prediction.confidenceMargin >= minimumHighMargin ->
                ConfidenceBand.HIGH
            prediction.confidence >= clarificationThreshold && prediction.confidenceMargin >= minimumMediumMargin ->
                ConfidenceBand.MEDIUM
            else -> ConfidenceBand.LOW
        }
    }

    /**
     * Returns an empty list when both versions match exactly.
     */
    fun compatibilityErrors(expectedModelVersion: String, expectedLabelsVersion: String): List<String> {
        return buildList {
            if (modelVersion != expectedModelVersion) add("modelVersion is incompatible")
            if (labelsVersion != expectedLabelsVersion) add("labelsVersion is incompatible")
        }
    }
}
