/*
 * Releases the speech controller when the owning DisposableEffect is disposed.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.DisposableEffectResult

class SettingsSpeechControllerDisposable(
    private val speechController: SettingsSpeechController
) : DisposableEffectResult {
    override fun dispose() {
        speechController.release()
    }
}
