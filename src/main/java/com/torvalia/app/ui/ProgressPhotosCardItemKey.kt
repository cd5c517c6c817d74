/*
 * Turns a per-photo key function into an index-based one by looking each index up in items.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhoto

private class ProgressPhotosCardItemKey(
    private val key: (ProgressPhoto) -> Any?,
    private val items: List<ProgressPhoto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
