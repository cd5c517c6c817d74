/*
 * Wraps a GymViewModel so that invoking this callback calls resetCameraCheckForViewChange.
 */
package com.torvalia.app.ui

private class ResetCameraCheckForViewChangeAlt171(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.resetCameraCheckForViewChange() }
}
