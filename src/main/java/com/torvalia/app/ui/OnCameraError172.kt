/*
 * Adapts GymViewModel.onCameraError to a String callback, passing the message through unchanged.
 */
package com.torvalia.app.ui

private class OnCameraError172(private val receiver: GymViewModel) : (String) -> Unit {
    override fun invoke(message: String) { receiver.onCameraError(message) }
}
