/*
 * Waits at least one second, even for a zero or negative delayMs, then clears the pending delay
 * job and forces an automatic sync.
 */
package com.torvalia.app.ui

import kotlinx.coroutines.delay

internal suspend fun GymViewModel.runAutomaticSyncRetry(delayMs: Long) {
    delay(delayMs.coerceAtLeast(1_000L))
    automaticSyncDelayJob = null
    requestAutomaticSync(force = true)
}
