/*
 * Wraps a GymViewModel as a no-argument callback that calls its togglePause.
 */
package com.torvalia.app.ui

private class TogglePause171(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.togglePause() }
}
