/*
 * No-argument callback forwarding every call to GymViewModel.resetCameraCheckForViewChange.
 */
package com.torvalia.app.ui

private class ResetCameraCheckForViewChangeAlt172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.resetCameraCheckForViewChange() }
}
