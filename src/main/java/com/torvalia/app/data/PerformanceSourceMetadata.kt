/*
 * Carries the source and freshness timestamps alone, and unlike the snapshot it enforces no
 * ordering between them.
 */
package com.torvalia.app.data

data class PerformanceSourceMetadata(
    val source: PerformanceDataSource,
    val dataAsOfEpochMs: Long,
    val freshUntilEpochMs: Long,
)
