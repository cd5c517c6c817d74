/*
 * Releases the wrapped speech controller when Compose disposes the effect that returned this
 * result.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.DisposableEffectResult

private class SpeechControllerDisposable(
    private val speechController: SettingsSpeechController
) : DisposableEffectResult {
    override fun dispose() {
        speechController.release()
    }
}
