/*
 * Builds each lazy row's key by giving the key function its position and integer value.
 */
package com.torvalia.app.ui

internal class RoutineItemCardKey(
    private val key: (Int, Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
