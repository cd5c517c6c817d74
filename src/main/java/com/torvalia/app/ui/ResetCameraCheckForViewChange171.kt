/*
 * No-argument callback that calls resetCameraCheckForViewChange on the held GymViewModel.
 */
package com.torvalia.app.ui

private class ResetCameraCheckForViewChange171(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.resetCameraCheckForViewChange() }
}
