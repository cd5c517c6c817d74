/*
 * Renders the tile for the photo at a list index and gives it a handler that sends that photo's id
 * to onDelete.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torvalia.app.model.ProgressPhoto

private class ProgressPhotosCardItemContent(
    private val items: List<ProgressPhoto>,
    private val onDelete: (String) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val photo = items[index]
        // The handler is rebuilt only when onDelete or the photo changes, so otherwise the tile
        // keeps the same handler object across recompositions.
        val onDeleteClick = remember(onDelete, photo) {
            ProgressPhotoDeleteClick(
                onDelete = onDelete,
                photo = photo
            )
        }
        ProgressPhotoTile(photo = photo, onDelete = onDeleteClick)
    }
}
