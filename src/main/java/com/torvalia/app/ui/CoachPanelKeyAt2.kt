/*
 * Maps a list index to key of that item, and an out-of-range index throws.
 */
package com.torvalia.app.ui

private fun coachPanelKeyAt2(
    key: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? = { key(items[it]) }
