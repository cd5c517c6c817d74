package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.ProgressPhotoAngle

/**
 * Writes the tapped angle into the shared angle state.
 */
internal class ProgressPhotoAngleClick(
    private val angle: ProgressPhotoAngle,
    private val angleState: MutableState<ProgressPhotoAngle?>,
) : () -> Unit {
    override fun invoke() {
        angleState.value = angle
    }
}
