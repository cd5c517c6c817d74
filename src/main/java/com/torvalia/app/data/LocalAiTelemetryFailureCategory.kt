/*
 * Classifies why a telemetry step failed; events use NONE as the default when nothing failed.
 */
package com.torvalia.app.data

enum class LocalAiTelemetryFailureCategory {
    NONE,
    MEMORY,
    NETWORK,
    LOW_STORAGE,
    CHECKSUM,
    MODEL_INVALID,
    TOKENIZER_INVALID,
    SERVER,
    UNKNOWN,
}
