/*
 * Turns a per-photo content-type function into an index-based one by looking each index up in
 * items.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ProgressPhoto

private class ProgressPhotosCardItemContentType(
    private val contentType: (ProgressPhoto) -> Any?,
    private val items: List<ProgressPhoto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
