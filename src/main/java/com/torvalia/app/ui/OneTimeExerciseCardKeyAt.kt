/*
 * Maps a lazy-list index to the key that the key function gives for the item at that index.
 */
package com.torvalia.app.ui

internal class OneTimeExerciseCardKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
