/*
 * Compose effect result that passes disposal on to the wrapped video recorder's own dispose
 * method.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.DisposableEffectResult

class VideoRecorderDisposable(
    private val videoRecorder: ExerciseVideoRecorder,
) : DisposableEffectResult {
    override fun dispose() {
        videoRecorder.dispose()
    }
}
