/*
 * Models on-device AI telemetry as a closed set of four event records: model download, model load,
 * inference and routing. Every event exposes the same three version fields, so consumers can read
 * them without matching on the subtype. Download, load and inference pair a success flag with a
 * failure category that defaults to NONE.
 */
package com.torvalia.app.data

sealed interface LocalAiTelemetryEvent {
    val modelVersion: String?
    val labelsVersion: String?
    val answerPackVersion: Int?

    data class ModelDownload(
        override val modelVersion: String,
        val durationMs: Long,
        val success: Boolean,
        val failureCategory: LocalAiTelemetryFailureCategory = LocalAiTelemetryFailureCategory.NONE,
    ) : LocalAiTelemetryEvent {
        // Fixed to null rather than taken as a parameter, so a download event only ever reports a
        // model version.
        override val labelsVersion: String? = null
        override val answerPackVersion: Int? = null
    }

    data class ModelLoad(
        override val modelVersion: String,
        val durationMs: Long,
        val success: Boolean,
        val failureCategory: LocalAiTelemetryFailureCategory = LocalAiTelemetryFailureCategory.NONE,
    ) : LocalAiTelemetryEvent {
        override val labelsVersion: String? = null
        override val answerPackVersion: Int? = null
    }

    /**
     * Unlike download and load, the model version may be null here, and the labels version is
     * supplied by the caller.
     */
    data class Inference(
        override val modelVersion: String?,
        override val labelsVersion: String?,
        val kind: LocalAiTelemetryInferenceKind,
        val durationMs: Long,
        val success: Boolean,
        val failureCategory: LocalAiTelemetryFailureCategory = LocalAiTelemetryFailureCategory.NONE,
    ) : LocalAiTelemetryEvent {
        override val answerPackVersion: Int? = null
    }

    /**
     * The only event that sets all three versions from its constructor; it has no failure category
     * and records its outcome through the two boolean flags.
     */
    data class Route(
        val route: LocalAiRoute,
        val reason: LocalAiRouteReason,
        val confidenceBucket: LocalAiTelemetryConfidenceBucket,
        override val modelVersion: String?,
        override val labelsVersion: String?,
        override val answerPackVersion: Int?,
        val latencyMs: Long,
        val localAnswerSuccess: Boolean,
        val serverFallback: Boolean,
    ) : LocalAiTelemetryEvent
}
