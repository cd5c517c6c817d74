/*
 * Runs a local AI request through the deterministic performance calculator and turns its outcome
 * into a LocalAiCalculationResult. A success becomes a completed result carrying the
 * Persian-formatted answer and the raw result. A clarification becomes an incomplete result with
 * the question. A server-required outcome becomes an incomplete result flagged for the server,
 * with a route reason.
 */
package com.torvalia.app.data

class LocalAiPerformanceDeterministicCalculator(
    private val calculator: DeterministicPerformanceCalculator = DeterministicPerformanceCalculator(),
    private val nowEpochMs: () -> Long = System::currentTimeMillis
) : LocalAiDeterministicCalculator {
    override suspend fun calculate(request: LocalAiCalculationRequest): LocalAiCalculationResult? {
        // A request with no performance part produces no result at all, not even an incomplete
        // one.
        val performanceRequest = request.performanceRequest ?: return null
        // The clock is read once per call and passed with the snapshot, and injecting nowEpochMs
        // lets tests pin that time.
        return when (val outcome = calculator.calculate(performanceRequest, request.performanceSnapshot, nowEpochMs())) {
            is PerformanceCalculationOutcome.Success -> LocalAiCalculationResult(
                completed = true,
                answerText = PersianPerformanceFormatter.format(outcome.result),
                performanceResult = outcome.result
            )
            is PerformanceCalculationOutcome.Clarification -> LocalAiCalculationResult(
                completed = false,
                clarificationQuestion = outcome.question
            )
            is PerformanceCalculationOutcome.ServerRequired -> LocalAiCalculationResult(
                completed = false,
                serverRequired = true,
                serverReason = when (outcome.reason) {
                    // Stale data maps to the general server-required reason, while invalid data
                    // and an unsupported period keep their own reasons.
                    PerformanceServerRequiredReason.STALE_DATA -> LocalAiRouteReason.SERVER_REQUIRED_FOR_PERFORMANCE
                    PerformanceServerRequiredReason.INVALID_DATA -> LocalAiRouteReason.PERFORMANCE_DATA_INVALID
                    PerformanceServerRequiredReason.UNSUPPORTED_PERIOD -> LocalAiRouteReason.PERFORMANCE_PERIOD_UNSUPPORTED
                }
            )
        }
    }
}
