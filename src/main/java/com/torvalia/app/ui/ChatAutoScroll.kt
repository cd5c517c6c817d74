package com.torvalia.app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos

suspend fun LazyListState.animateChatToBottom() {
    // Wait for the next frame before reading the layout.
    withFrameNanos { }
    val lastIndex = layoutInfo.totalItemsCount - 1
    // An empty list has no last item, so nothing scrolls.
    if (lastIndex < 0) return
    // Int.MAX_VALUE offset is clamped by the list, landing at the very end.
    animateScrollToItem(lastIndex, Int.MAX_VALUE)
}

suspend fun ScrollState.animateChatToBottom() {
    // Wait for the next frame before reading the scroll extent.
    withFrameNanos { }
    animateScrollTo(maxValue)
}
