/*
 * Holds a GymViewModel; each no-argument invoke forwards to its openSettings.
 */
package com.torvalia.app.ui

private class OpenSettingsRef296(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openSettings()
    }
}
