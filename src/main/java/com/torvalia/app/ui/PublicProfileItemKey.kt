package com.torvalia.app.ui

/** Maps a lazy list index to the key of the item at that index. */
class PublicProfileItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * An index outside items makes the list lookup throw IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
