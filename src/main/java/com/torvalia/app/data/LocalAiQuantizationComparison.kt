/*
 * Pairs FP32 and INT8 metrics with their derived deltas, checks them on construction, and reports
 * which deltas break caller-given limits.
 */
package com.torvalia.app.data

data class LocalAiQuantizationComparison(
    val fp32: LocalAiClassificationMetrics,
    val int8: LocalAiClassificationMetrics,
    val accuracyLoss: Double,
    val macroF1Loss: Double,
    val topIntentAgreement: Double,
    val maxConfidenceDelta: Float
) {
    /**
     * Losses may be negative, but agreement must lie in 0..1 and the confidence delta must be
     * non-negative; a NaN or infinite value throws.
     */
    init {
        require(accuracyLoss.isFinite())
        require(macroF1Loss.isFinite())
        require(topIntentAgreement.isFinite() && topIntentAgreement in 0.0..1.0)
        require(maxConfidenceDelta.isFinite() && maxConfidenceDelta >= 0f)
    }

    /**
     * Returns an empty list when all checks pass, and maxConfidenceDelta is never checked;
     * accuracyLoss 0.03 against a limit of 0.02 adds "accuracy_loss".
     */
    fun unacceptable(
        maximumAccuracyLoss: Double,
        maximumMacroF1Loss: Double,
        minimumTopIntentAgreement: Double
    ): List<String> = buildList {
        if (accuracyLoss > maximumAccuracyLoss) add("accuracy_loss")
        if (macroF1Loss > maximumMacroF1Loss) add("macro_f1_loss")
        if (topIntentAgreement < minimumTopIntentAgreement) add("top_intent_agreement")
    }
}
