/*
 * Keeps one keyed metric: a nullable number beside its display text, with an optional unit.
 */
package com.torvalia.app.domain

data class HealthAnalysisMetric(
    val key: String,
    val value: Double?,
    val displayValue: String,
    val unit: String? = null,
)
