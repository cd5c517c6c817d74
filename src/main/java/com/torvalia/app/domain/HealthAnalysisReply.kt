/*
 * Carries an analysis answer together with the period, record ids and data recency behind it.
 */
package com.torvalia.app.domain

data class HealthAnalysisReply(
    val text: String,
    val reason: String,
    val warnings: List<String>,
    val supportingRecordIds: List<String>,
    val period: HealthAnalysisPeriod,
    val dataAsOfEpochMs: Long?,
    val freshness: HealthAnalysisFreshness,
)
