/*
 * Callback that hands each message string, unchanged, to GymViewModel.onCameraError.
 */
package com.torvalia.app.ui

private class OnCameraError171(private val receiver: GymViewModel) : (String) -> Unit {
    override fun invoke(message: String) { receiver.onCameraError(message) }
}
