/*
 * Names one constant for each telemetry event kind, matching the four event subtypes by name.
 */
package com.torvalia.app.data

enum class LocalAiTelemetryEventType {
    MODEL_DOWNLOAD,
    MODEL_LOAD,
    INFERENCE,
    ROUTE,
}
