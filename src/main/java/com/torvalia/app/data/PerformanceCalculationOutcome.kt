/*
 * Models the three possible results of a performance calculation: a computed result, a hand-off to
 * the server with a reason, or a question naming the missing inputs.
 */
package com.torvalia.app.data

sealed interface PerformanceCalculationOutcome {
    data class Success(val result: PerformanceCalculationResult) : PerformanceCalculationOutcome

    data class ServerRequired(
        val reason: PerformanceServerRequiredReason,
        val detail: String,
        val source: PerformanceDataSource? = null,
    ) : PerformanceCalculationOutcome

    data class Clarification(
        val missing: Set<PerformanceClarificationField>,
        val question: String,
    ) : PerformanceCalculationOutcome
}
