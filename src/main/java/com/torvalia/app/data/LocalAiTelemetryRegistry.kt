/*
 * Keeps one process-wide buffer; each forContext call wraps that same buffer with the given
 * context.
 */
package com.torvalia.app.data

import android.content.Context

object LocalAiTelemetryRegistry {
    internal val buffer: LocalAiTelemetryBuffer = LocalAiTelemetryBuffer()

    fun forContext(context: Context): ContextLocalAiTelemetry = ContextLocalAiTelemetry(context, buffer)
}
