/*
 * Holds the result of turning a Persian serving text into grams, and the init block throws
 * IllegalArgumentException for any inconsistent combination. A resolved result must carry grams,
 * confidence and basis, and no question. Any other status must carry none of those three and must
 * carry a non-blank clarification question.
 */
package com.torvalia.app.domain

data class LocalFoodPortionResolution(
    val grams: Double?,
    val normalizedServingFa: String,
    val status: PortionResolutionStatus,
    val confidence: PortionResolutionConfidence?,
    val basis: PortionResolutionBasis?,
    val assumptions: List<String> = emptyList(),
    val clarificationQuestionFa: String? = null
) {
    init {
        require(normalizedServingFa.isNotBlank() && normalizedServingFa.length <= 160)
        // This matches the calculator's accepted range, so a resolved grams value passes
        // LocalFoodNutritionCalculator's require.
        grams?.let { require(it.isFinite() && it in 1.0..10_000.0) }
        require(assumptions.size <= 5)
        assumptions.forEach { require(it.isNotBlank() && it.length <= 240) }
        clarificationQuestionFa?.let { require(it.length <= 300) }

        if (status == PortionResolutionStatus.RESOLVED) {
            require(grams != null && confidence != null && basis != null)
            require(clarificationQuestionFa == null)
        } else {
            require(grams == null && confidence == null && basis == null)
            require(clarificationQuestionFa?.isNotBlank() == true)
        }
    }

    val isResolved: Boolean
        get() = status == PortionResolutionStatus.RESOLVED
}
