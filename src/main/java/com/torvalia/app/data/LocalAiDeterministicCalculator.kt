package com.torvalia.app.data

/** Exact, deterministic calculation boundary. */
interface LocalAiDeterministicCalculator {
    /**
     * Suspending call, so it must be invoked from a coroutine.
     */
    suspend fun calculate(request: LocalAiCalculationRequest): LocalAiCalculationResult?
}
