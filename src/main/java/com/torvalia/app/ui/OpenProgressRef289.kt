/*
 * Wraps a GymViewModel as a no-argument function that calls openProgress.
 */
package com.torvalia.app.ui

private class OpenProgressRef289(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openProgress()
    }
}
