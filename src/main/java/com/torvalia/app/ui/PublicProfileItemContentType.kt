package com.torvalia.app.ui

/** Maps a lazy list index to the content type of the item at that index. */
class PublicProfileItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; a null result means no type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
