package com.torvalia.app.domain

/**
 * Comparison between two analysis results, with the metric deltas between them.
 */
data class HealthAnalysisComparison(
    val current: HealthAnalysisResult,
    val previous: HealthAnalysisResult,
    val deltas: List<HealthAnalysisMetric>,
)
