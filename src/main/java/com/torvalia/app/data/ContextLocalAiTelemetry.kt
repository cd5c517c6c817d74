/*
 * Forwards AI telemetry events to a shared buffer only while the app setting enables it, and reads
 * that setting again on every call.
 */
package com.torvalia.app.data

import android.content.Context

class ContextLocalAiTelemetry(
    context: Context,
    private val buffer: LocalAiTelemetryBuffer = LocalAiTelemetryRegistry.buffer,
) : LocalAiTelemetry {
    private val appContext = context.applicationContext

    override fun record(event: LocalAiTelemetryEvent) {
        if (isEnabled()) {
            buffer.record(event)
        }
    }

    fun snapshot(): LocalAiTelemetryBatch {
        return if (isEnabled()) buffer.snapshot() else LocalAiTelemetryBatch.empty()
    }

    fun snapshotAndClear(): LocalAiTelemetryBatch {
        // While telemetry is disabled the buffer is still cleared, so earlier events are dropped
        // instead of being returned later.
        return if (isEnabled()) buffer.snapshotAndClear() else {
            buffer.snapshotAndClear()
            LocalAiTelemetryBatch.empty()
        }
    }

    private fun isEnabled(): Boolean = AppSettingsStore(appContext).isAiTelemetryEnabled()
}
