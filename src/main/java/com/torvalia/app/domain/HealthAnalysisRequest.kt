/*
 * Pairs a domain with a period; comparison defaults to off.
 */
package com.torvalia.app.domain

data class HealthAnalysisRequest(
    val domain: HealthAnalysisDomain,
    val period: HealthAnalysisPeriod,
    val compareWithPrevious: Boolean = false,
)
