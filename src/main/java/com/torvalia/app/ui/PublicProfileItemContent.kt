package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torvalia.app.model.ProgressPhoto

/** Lazy list item content: shows the photo at the given index as a tile. */
class PublicProfileItemContent(
    private val items: List<ProgressPhoto>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws before any tile is drawn.
        PublicPhotoTile(photo = items[index])
    }
}
