/*
 * Turns a per-angle key function into an index-based one by looking each index up in items.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhotoAngle

private class ProgressPhotoDialogItemKey(
    private val key: (ProgressPhotoAngle) -> Any?,
    private val items: List<ProgressPhotoAngle>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
