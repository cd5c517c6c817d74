/*
 * Coarse confidence levels used in telemetry keys; NONE marks events without one.
 */
package com.torvalia.app.data

enum class LocalAiTelemetryConfidenceBucket {
    HIGH,
    MEDIUM,
    LOW,
    NONE,
}
