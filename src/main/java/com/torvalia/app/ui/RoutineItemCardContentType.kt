/*
 * Gives every rep-target row a null content type; the indexing still throws when out of range.
 */
package com.torvalia.app.ui

internal class RoutineItemCardContentType(
    private val items: List<Int>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
