/*
 * Adapts a GymViewModel to a no-argument callback that runs confirmCurrentSetFromGesture.
 */
package com.torvalia.app.ui

private class ConfirmCurrentSetFromGesture172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.confirmCurrentSetFromGesture() }
}
