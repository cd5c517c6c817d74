/*
 * Defines the two rule lookups route calls in turn, exact first; a null result means no match.
 */
package com.torvalia.app.data

interface LocalAiRuleEngine {
    suspend fun exactMatch(
        originalText: String,
        normalizedText: String,
        context: LocalAiRoutingContext,
    ): LocalAiRuleMatch?

    suspend fun safeRuleMatch(
        originalText: String,
        normalizedText: String,
        context: LocalAiRoutingContext,
    ): LocalAiRuleMatch?
}
