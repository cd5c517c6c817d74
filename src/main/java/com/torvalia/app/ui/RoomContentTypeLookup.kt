/*
 * Resolves an index to a content type by applying contentType to the item at that index.
 */
package com.torvalia.app.ui

internal class RoomContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
