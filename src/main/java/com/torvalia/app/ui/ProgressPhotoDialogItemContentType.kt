/*
 * Turns a per-angle content-type function into an index-based one by looking each index up in
 * items.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhotoAngle

private class ProgressPhotoDialogItemContentType(
    private val contentType: (ProgressPhotoAngle) -> Any?,
    private val items: List<ProgressPhotoAngle>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
