/*
 * A telemetry sink that discards every recorded event without doing anything.
 */
package com.torvalia.app.data

object NoopLocalAiTelemetry : LocalAiTelemetry {
    override fun record(event: LocalAiTelemetryEvent) = Unit
}
