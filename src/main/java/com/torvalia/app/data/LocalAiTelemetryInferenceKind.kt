/*
 * Distinguishes cold inference runs from warm ones in inference telemetry events.
 */
package com.torvalia.app.data

enum class LocalAiTelemetryInferenceKind {
    COLD,
    WARM,
}
