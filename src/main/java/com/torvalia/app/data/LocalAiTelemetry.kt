package com.torvalia.app.data

/**
 * Takes one event per call; storage and sending are left to implementations.
 */
interface LocalAiTelemetry {
    fun record(event: LocalAiTelemetryEvent)
}
