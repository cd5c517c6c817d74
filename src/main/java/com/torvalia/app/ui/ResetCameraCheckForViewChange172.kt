/*
 * Each invocation of this callback runs GymViewModel.resetCameraCheckForViewChange.
 */
package com.torvalia.app.ui

private class ResetCameraCheckForViewChange172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.resetCameraCheckForViewChange() }
}
