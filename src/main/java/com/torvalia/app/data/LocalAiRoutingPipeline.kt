package com.torvalia.app.data

import java.util.concurrent.CancellationException

/**
 * Turns any failure into null but rethrows CancellationException, so coroutine cancellation still
 * propagates to the caller.
 */
internal suspend fun <T> routingOrNull(block: suspend () -> T): T? =
    try {
        block()
    } catch (cause: CancellationException) {
        throw cause
    } catch (_: Throwable) {
        null
    }

/**
 * Only valid for rejected input: ACCEPT throws IllegalStateException.
 */
internal fun LocalAiInputGateReason.toRouteReason(): LocalAiRouteReason = when (this) {
    LocalAiInputGateReason.ACCEPT -> error("accepted input has no route rejection reason")
    LocalAiInputGateReason.INPUT_TOO_LONG -> LocalAiRouteReason.INPUT_TOO_LONG
    LocalAiInputGateReason.UNSUPPORTED_LANGUAGE -> LocalAiRouteReason.UNSUPPORTED_LANGUAGE
    LocalAiInputGateReason.CONFLICTING_CLAUSES -> LocalAiRouteReason.CONFLICTING_CLAUSES
    LocalAiInputGateReason.MEANINGLESS_TEXT -> LocalAiRouteReason.MEANINGLESS_TEXT
}
