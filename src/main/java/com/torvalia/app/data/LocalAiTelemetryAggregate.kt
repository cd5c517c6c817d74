/*
 * Holds one aggregated telemetry row, keyed by event type, versions, routing and outcome
 * dimensions, with counters and duration totals summed over sampleCount events, and flattens it
 * into a string-only field map for export.
 */
package com.torvalia.app.data

data class LocalAiTelemetryAggregate(
    val eventType: LocalAiTelemetryEventType,
    val modelVersion: String?,
    val labelsVersion: String?,
    val answerPackVersion: Int?,
    val route: LocalAiRoute?,
    val reason: LocalAiRouteReason?,
    val confidenceBucket: LocalAiTelemetryConfidenceBucket,
    val inferenceKind: LocalAiTelemetryInferenceKind?,
    val success: Boolean?,
    val failureCategory: LocalAiTelemetryFailureCategory,
    val sampleCount: Int,
    val totalDurationMs: Long,
    val maxDurationMs: Long,
    val memoryFailureCount: Int,
    val localAnswerSuccessCount: Int,
    val serverFallbackCount: Int,
) {
    /**
     * Null dimensions are left out rather than written as "null", so the map has between 9 and 16
     * entries. Enums are written by name, and buildMap keeps insertion order.
     */
    fun toSafeFields(): Map<String, String> = buildMap {
        put("eventType", eventType.name)
        modelVersion?.let { put("modelVersion", it) }
        labelsVersion?.let { put("labelsVersion", it) }
        answerPackVersion?.let { put("answerPackVersion", it.toString()) }
        route?.let { put("route", it.name) }
        reason?.let { put("reason", it.name) }
        put("confidenceBucket", confidenceBucket.name)
        inferenceKind?.let { put("inferenceKind", it.name) }
        success?.let { put("success", it.toString()) }
        put("failureCategory", failureCategory.name)
        put("sampleCount", sampleCount.toString())
        put("totalDurationMs", totalDurationMs.toString())
        put("maxDurationMs", maxDurationMs.toString())
        put("memoryFailureCount", memoryFailureCount.toString())
        put("localAnswerSuccessCount", localAnswerSuccessCount.toString())
        put("serverFallbackCount", serverFallbackCount.toString())
    }
}
