/*
 * Wraps a GymViewModel as a no-argument function that calls openSettings.
 */
package com.torvalia.app.ui

private class OpenSettingsRef279(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openSettings()
    }
}
