/*
 * Holds the outcome of routing one piece of input: the text, the chosen route and reason,
 * classifier and semantic-match scores, and any answer or clarification. The init block checks
 * per-route rules at construction, so an object that breaks them is never created.
 */
package com.torvalia.app.data

data class LocalAiRouteDecision(
    val route: LocalAiRoute,
    val reason: LocalAiRouteReason,
    val originalText: String,
    val normalizedText: String,
    val intentId: String? = null,
    val answerId: String? = null,
    val confidence: Float? = null,
    val secondProbability: Float? = null,
    val confidenceMargin: Float? = null,
    val modelVersion: String? = null,
    val labelsVersion: String? = null,
    val confidenceBand: ConfidenceBand? = null,
    val answerPackVersion: Int? = null,
    val missingContextKeys: Set<String> = emptySet(),
    val requiresNetwork: Boolean = false,
    val latencyMs: Long = 0L,
    val answerText: String? = null,
    val clarificationQuestion: String? = null,
    val semanticSimilarity: Float? = null,
    val secondSemanticSimilarity: Float? = null,
    val embeddingModelVersion: String? = null,
    val semanticIndexVersion: String? = null
) {
    /**
     * Each require throws IllegalArgumentException, so construction stops at the first rule that
     * is broken.
     */
    init {
        // Normalized text may be present only when original text is; original "" with normalized
        // "hi" fails.
        require(originalText.isNotBlank() || normalizedText.isBlank()) {
            "normalized text cannot exist without original text"
        }
        // The trim check compares the text with its trimmed copy, so " hi" fails while "hi" or ""
        // passes.
        require(normalizedText.isBlank() || normalizedText == normalizedText.trim()) {
            "normalizedText must be trimmed"
        }
        confidence?.let {
            require(it in 0f..1f) { "confidence must be between 0 and 1 when provided" }
        }
        semanticSimilarity?.let {
            // Similarity allows -1..1, unlike confidence's 0..1, so negative scores are accepted.
            require(it in -1f..1f) { "semanticSimilarity must be between -1 and 1 when provided" }
        }
        secondSemanticSimilarity?.let {
            require(it in -1f..1f) { "secondSemanticSimilarity must be between -1 and 1 when provided" }
        }
        require(latencyMs >= 0L) { "latencyMs must not be negative" }
        // A server fallback must leave answerText null.
        require(route != LocalAiRoute.SERVER_FALLBACK || answerText == null) {
            "server fallback cannot carry a local answer"
        }
        require(missingContextKeys.none { it.isBlank() }) {
            "missingContextKeys must not contain blank values"
        }
        when (route) {
            LocalAiRoute.RULE_ANSWER,
            LocalAiRoute.MODEL_ANSWER -> {
                // isNullOrBlank rejects both a null and an empty answerId on the answer routes.
                require(!answerId.isNullOrBlank()) { "answer routes require answerId" }
            }
            LocalAiRoute.DETERMINISTIC_CALCULATION -> {
                require(!intentId.isNullOrBlank()) { "calculation routes require intentId" }
            }
            LocalAiRoute.CLARIFICATION -> {
                require(!requiresNetwork) { "clarification should be local" }
            }
            LocalAiRoute.SERVER_FALLBACK -> {
                require(requiresNetwork) { "server fallback requires network" }
            }
        }
        // With the SERVER_FALLBACK branch, this makes requiresNetwork true exactly when the route
        // is SERVER_FALLBACK.
        require(route == LocalAiRoute.SERVER_FALLBACK || !requiresNetwork) {
            "local routes cannot require network"
        }
    }
}
