/*
 * No-argument callback that forwards each invocation to GymViewModel.togglePause.
 */
package com.torvalia.app.ui

private class TogglePause172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.togglePause() }
}
