/*
 * Wraps a GymViewModel as a no-argument function forwarding to openSettings.
 */
package com.torvalia.app.ui

private class OpenSettingsRef29(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openSettings()
    }
}
