/*
 * Wraps a GymViewModel as a no-argument callback that calls its cancelWorkout.
 */
package com.torvalia.app.ui

private class CancelWorkout171(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.cancelWorkout() }
}
