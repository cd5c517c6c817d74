/*
 * Maps a list index to contentType of that item, and an out-of-range index throws.
 */
package com.torvalia.app.ui

private fun coachPanelContentTypeAt3(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? = { contentType(items[it]) }
