/*
 * Decides a route for one classifier prediction and its looked-up pack answer. decide goes through
 * a fixed order: a missing or disabled answer goes to the server, then an answer that is not
 * eligible goes to the server, and only then does the confidence band choose the route. Every
 * branch ends in the private decision helper. That helper copies the prediction fields into a
 * LocalAiRouteDecision and marks network use only for SERVER_FALLBACK.
 */
package com.torvalia.app.data

object LocalAiRoutePolicy {
    fun decide(
        originalText: String,
        normalizedText: String,
        prediction: IntentPrediction,
        answer: LocalAnswer?,
        confidencePolicy: ConfidencePolicy,
        missingContextKeys: Set<String> = emptySet(),
    ): LocalAiRouteDecision {
        // The band is computed before any early return, so every decision carries it, including
        // the fallback decisions that do not depend on it.
        val band = confidencePolicy.bandFor(prediction)
        // This check comes before the band check, so even a HIGH-confidence prediction cannot be
        // answered locally without an enabled answer.
        if (answer == null || !answer.enabled) {
            return decision(
                originalText,
                normalizedText,
                prediction,
                answer,
                band,
                missingContextKeys,
                LocalAiRoute.SERVER_FALLBACK,
                LocalAiRouteReason.ANSWER_NOT_FOUND,
            )
        }
        // An answer that is not eligible always goes to the server, whatever the band. Its
        // safetyClass only picks the reason. Classes without their own branch, such as SENSITIVE,
        // fall through to SERVER_REQUIRED_FOR_SAFETY.
        if (!answer.eligibleForLocalAnswer) {
            val reason = when (answer.safetyClass) {
                LocalAiSafetyClass.MEDICAL_SAFETY -> LocalAiRouteReason.SERVER_REQUIRED_FOR_SAFETY
                LocalAiSafetyClass.AUTHORIZATION_REQUIRED -> LocalAiRouteReason.SERVER_REQUIRED_FOR_AUTHORIZATION
                LocalAiSafetyClass.PAYMENT_REQUIRED -> LocalAiRouteReason.SERVER_REQUIRED_FOR_PAYMENT
                LocalAiSafetyClass.WRITE_ACTION -> LocalAiRouteReason.SERVER_REQUIRED_FOR_WRITE
                else -> LocalAiRouteReason.SERVER_REQUIRED_FOR_SAFETY
            }
            return decision(
                originalText,
                normalizedText,
                prediction,
                answer,
                band,
                missingContextKeys,
                LocalAiRoute.SERVER_FALLBACK,
                reason,
            )
        }
        // Only the HIGH band can produce a local answer. Inside HIGH, missing context is checked
        // before requiresCalculation. For example, HIGH with missingContextKeys = {"a"} and
        // requiresCalculation = true gives CLARIFICATION with MISSING_REQUIRED_CONTEXT, not
        // DETERMINISTIC_CALCULATION.
        return when (band) {
            ConfidenceBand.HIGH -> if (missingContextKeys.isNotEmpty()) {
                decision(
                    originalText,
                    normalizedText,
                    prediction,
                    answer,
                    band,
                    missingContextKeys,
                    LocalAiRoute.CLARIFICATION,
                    LocalAiRouteReason.MISSING_REQUIRED_CONTEXT,
                )
            } else if (answer.requiresCalculation) {
                decision(
                    originalText,
                    normalizedText,
                    prediction,
                    answer,
                    band,
                    missingContextKeys,
                    LocalAiRoute.DETERMINISTIC_CALCULATION,
                    LocalAiRouteReason.CALCULATION_CONTEXT_READY,
                )
            } else {
                decision(
                    originalText,
                    normalizedText,
                    prediction,
                    answer,
                    band,
                    missingContextKeys,
                    LocalAiRoute.MODEL_ANSWER,
                    LocalAiRouteReason.HIGH_CONFIDENCE_INTENT,
                )
            }
            // MEDIUM always asks for clarification, even when no context keys are missing.
            ConfidenceBand.MEDIUM -> decision(
                originalText,
                normalizedText,
                prediction,
                answer,
                band,
                missingContextKeys,
                LocalAiRoute.CLARIFICATION,
                LocalAiRouteReason.MEDIUM_CONFIDENCE,
            )
            // LOW always falls back to the server, even when the answer is enabled and eligible.
            ConfidenceBand.LOW -> decision(
                originalText,
                normalizedText,
                prediction,
                answer,
                band,
                missingContextKeys,
                LocalAiRoute.SERVER_FALLBACK,
                LocalAiRouteReason.LOW_CONFIDENCE,
            )
        }
    }

    /**
     * answer is nullable because the not-found path passes the answer through unchanged; answerId
     * is then null. requiresNetwork is derived from the route, so it is true for SERVER_FALLBACK
     * and false for CLARIFICATION, DETERMINISTIC_CALCULATION and MODEL_ANSWER.
     */
    private fun decision(
        originalText: String,
        normalizedText: String,
        prediction: IntentPrediction,
        answer: LocalAnswer?,
        band: ConfidenceBand,
        missingContextKeys: Set<String>,
        route: LocalAiRoute,
        reason: LocalAiRouteReason,
    ): LocalAiRouteDecision = LocalAiRouteDecision(
        route = route,
        reason = reason,
        originalText = originalText,
        normalizedText = normalizedText,
        intentId = prediction.topIntent,
        answerId = answer?.answerId,
        confidence = prediction.topProbability,
        secondProbability = prediction.secondProbability,
        confidenceMargin = prediction.confidenceMargin,
        modelVersion = prediction.modelVersion,
        labelsVersion = prediction.labelsVersion,
        confidenceBand = band,
        missingContextKeys = missingContextKeys,
        requiresNetwork = route == LocalAiRoute.SERVER_FALLBACK,
    )
}
