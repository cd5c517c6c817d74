/*
 * Groups aggregates under a schema version and a creation time for export as a batch.
 */
package com.torvalia.app.data

data class LocalAiTelemetryBatch(
    val schemaVersion: Int,
    val createdAtEpochMs: Long,
    val aggregates: List<LocalAiTelemetryAggregate>,
) {
    /**
     * Each aggregate becomes one string map, and the batch order is kept.
     */
    fun toSafePayload(): List<Map<String, String>> = aggregates.map { it.toSafeFields() }

    companion object {
        /**
         * The clock is read only when no time is passed, so tests can supply a fixed timestamp.
         */
        fun empty(nowEpochMs: Long = System.currentTimeMillis()) = LocalAiTelemetryBatch(
            schemaVersion = 1,
            createdAtEpochMs = nowEpochMs,
            aggregates = emptyList(),
        )
    }
}
