/*
 * A click action that writes its photo into the shared selected-photo state, so readers of that
 * state see the new selection.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState

import com.torvalia.app.model.ProgressPhoto

internal class ProgressPhotoSelectAction(
    private val photo: ProgressPhoto,
    private val selectedPhoto: MutableState<ProgressPhoto?>,
) : () -> Unit {
    override fun invoke() {
        selectedPhoto.value = photo
    }
}
