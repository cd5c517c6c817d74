/*
 * Draws the gallery tile for the photo at an index, and clicking the tile stores that photo in the
 * shared selected-photo state. The click action is remembered with the photo as its only key.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.torvalia.app.model.ProgressPhoto

internal class ProgressPhotoGalleryItem(
    private val items: List<ProgressPhoto>,
    private val selectedPhoto: MutableState<ProgressPhoto?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val photo = items[index]
        ProgressPhotoGalleryTile(
            photo = photo,
            onClick = remember(photo) { ProgressPhotoSelectAction(photo, selectedPhoto) },
        )
    }
}
