/*
 * Maps a lazy-list index to the content type of the item at that index.
 */
package com.torvalia.app.ui

internal class OneTimeExerciseCardContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
