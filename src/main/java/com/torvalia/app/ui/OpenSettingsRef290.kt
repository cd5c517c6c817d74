/*
 * Each invoke on this no-argument function calls openSettings on GymViewModel.
 */
package com.torvalia.app.ui

private class OpenSettingsRef290(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openSettings()
    }
}
