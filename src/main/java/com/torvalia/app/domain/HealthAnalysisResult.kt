/*
 * Carries one health analysis outcome: record counts before and after deduplication, metrics with
 * supporting evidence, data freshness, and optional warnings, missing fields and comparison.
 */
package com.torvalia.app.domain

data class HealthAnalysisResult(
    val domain: HealthAnalysisDomain,
    val period: HealthAnalysisPeriod,
    val recordCount: Int,
    val deduplicatedCount: Int,
    val metrics: List<HealthAnalysisMetric>,
    val evidence: List<HealthAnalysisEvidence>,
    val dataAsOfEpochMs: Long?,
    val freshness: HealthAnalysisFreshness,
    val warnings: List<String> = emptyList(),
    val missingFields: List<String> = emptyList(),
    val comparison: HealthAnalysisComparison? = null
)
