/*
 * Carries an intent id and normalized text with its routing context, and the performance fields
 * default to the context's values.
 */
package com.torvalia.app.data

data class LocalAiCalculationRequest(
    val intentId: String,
    val normalizedText: String,
    val context: LocalAiRoutingContext,
    val performanceSnapshot: PerformanceDataSnapshot? = context.performanceSnapshot,
    val performanceRequest: PerformanceCalculationRequest? = context.performanceRequest,
)
