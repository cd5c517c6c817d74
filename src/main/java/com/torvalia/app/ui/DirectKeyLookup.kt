/*
 * Applies key to items[index], giving a non-null key for each index.
 */
package com.torvalia.app.ui

internal class DirectKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
