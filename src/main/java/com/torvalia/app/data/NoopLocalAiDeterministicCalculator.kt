/*
 * A calculator that never computes anything: every request returns null.
 */
package com.torvalia.app.data

object NoopLocalAiDeterministicCalculator : LocalAiDeterministicCalculator {
    override suspend fun calculate(
        request: LocalAiCalculationRequest,
    ): LocalAiCalculationResult? = null
}
