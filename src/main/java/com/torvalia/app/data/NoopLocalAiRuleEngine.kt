/*
 * A rule engine stub that never reports a match: both exact and safe-rule lookups return null for
 * any text and routing context.
 */
package com.torvalia.app.data

object NoopLocalAiRuleEngine : LocalAiRuleEngine {
    override suspend fun exactMatch(
        originalText: String,
        normalizedText: String,
        context: LocalAiRoutingContext,
    ): LocalAiRuleMatch? = null

    override suspend fun safeRuleMatch(
        originalText: String,
        normalizedText: String,
        context: LocalAiRoutingContext,
    ): LocalAiRuleMatch? = null
}
