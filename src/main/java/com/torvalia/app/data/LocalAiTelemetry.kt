/*
 * Declares the telemetry sink and the helpers that turn model state into coarse telemetry values:
 * confidence bands become buckets, and errors or error codes become failure categories. Timing
 * helpers turn monotonic nanosecond starts into millisecond durations. Other helpers read the
 * duration and failure fields from every event subtype in one way. Callers are expected to go
 * through recordSafely so that a failing sink does not disturb the local AI path.
 */
package com.torvalia.app.data

import java.util.Locale

interface LocalAiTelemetry {
    fun record(event: LocalAiTelemetryEvent)
}

fun ConfidenceBand?.toTelemetryBucket(): LocalAiTelemetryConfidenceBucket = when (this) {
    null -> LocalAiTelemetryConfidenceBucket.NONE
    ConfidenceBand.HIGH -> LocalAiTelemetryConfidenceBucket.HIGH
    ConfidenceBand.MEDIUM -> LocalAiTelemetryConfidenceBucket.MEDIUM
    ConfidenceBand.LOW -> LocalAiTelemetryConfidenceBucket.LOW
}

fun Throwable.toLocalAiTelemetryFailureCategory(): LocalAiTelemetryFailureCategory {
    // Walks the whole cause chain, so an OutOfMemoryError wrapped at any depth is reported as
    // MEMORY before any code matching happens.
    val cause = generateSequence(this) { it.cause }.firstOrNull { it is OutOfMemoryError }
    if (cause != null) return LocalAiTelemetryFailureCategory.MEMORY
    // Only ParsBertClassifierException contributes a code; any other throwable yields an empty
    // string and falls through to UNKNOWN.
    val error = this as? ParsBertClassifierException
    val code = error?.code.orEmpty().lowercase(Locale.ROOT)
    // The first match wins, so order decides overlaps: "model_download" contains "model" and
    // becomes MODEL_INVALID rather than NETWORK.
    return when {
        "tokenizer" in code -> LocalAiTelemetryFailureCategory.TOKENIZER_INVALID
        "model" in code || "label" in code || "logit" in code -> LocalAiTelemetryFailureCategory.MODEL_INVALID
        "network" in code || "download" in code || "manifest" in code -> LocalAiTelemetryFailureCategory.NETWORK
        "storage" in code -> LocalAiTelemetryFailureCategory.LOW_STORAGE
        "checksum" in code || "sha256" in code -> LocalAiTelemetryFailureCategory.CHECKSUM
        "server" in code -> LocalAiTelemetryFailureCategory.SERVER
        else -> LocalAiTelemetryFailureCategory.UNKNOWN
    }
}

/**
 * This uses a different order and vocabulary from the Throwable variant. Storage and checksum are
 * checked first, "signature" and "http" are extra, and there is no SERVER or MEMORY. For example,
 * "model_checksum" maps to CHECKSUM here, and a null code maps to UNKNOWN.
 */
fun String?.toLocalAiTelemetryFailureCategory(): LocalAiTelemetryFailureCategory {
    val code = orEmpty().lowercase(Locale.ROOT)
    return when {
        "storage" in code -> LocalAiTelemetryFailureCategory.LOW_STORAGE
        "checksum" in code || "sha256" in code || "signature" in code -> LocalAiTelemetryFailureCategory.CHECKSUM
        "network" in code || "http" in code || "manifest" in code || "download" in code -> LocalAiTelemetryFailureCategory.NETWORK
        "model" in code || "label" in code || "tokenizer" in code -> LocalAiTelemetryFailureCategory.MODEL_INVALID
        else -> LocalAiTelemetryFailureCategory.UNKNOWN
    }
}

fun LocalAiTelemetry.recordSafely(event: LocalAiTelemetryEvent) {
    // runCatching catches every Throwable thrown by the sink and discards the result.
    runCatching { record(event) }
}

/**
 * Integer division truncates, so 2_500_000 ns gives 2 ms; a negative difference is clamped to 0.
 */
fun elapsedMsSince(startedAtNanos: Long): Long =
    ((System.nanoTime() - startedAtNanos) / 1_000_000L).coerceAtLeast(0L)

/**
 * A Route event has no durationMs, so its latencyMs serves as the duration.
 */
internal fun LocalAiTelemetryEvent.durationMsOrZero(): Long = when (this) {
    is LocalAiTelemetryEvent.ModelDownload -> durationMs
    is LocalAiTelemetryEvent.ModelLoad -> durationMs
    is LocalAiTelemetryEvent.Inference -> durationMs
    is LocalAiTelemetryEvent.Route -> latencyMs
}

/**
 * A Route event carries no failure field, so it always reports NONE.
 */
internal fun LocalAiTelemetryEvent.failureCategoryOrNone(): LocalAiTelemetryFailureCategory = when (this) {
    is LocalAiTelemetryEvent.ModelDownload -> failureCategory
    is LocalAiTelemetryEvent.ModelLoad -> failureCategory
    is LocalAiTelemetryEvent.Inference -> failureCategory
    is LocalAiTelemetryEvent.Route -> LocalAiTelemetryFailureCategory.NONE
}
