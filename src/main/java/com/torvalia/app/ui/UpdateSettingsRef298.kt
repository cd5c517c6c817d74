/*
 * Wraps a GymViewModel as a function taking an AppSettings value and passing it unchanged to
 * updateSettings.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AppSettings

private class UpdateSettingsRef298(private val receiver: GymViewModel) : Function1<AppSettings, Unit> {
    override operator fun invoke(settings: AppSettings) {
        receiver.updateSettings(settings)
    }
}
