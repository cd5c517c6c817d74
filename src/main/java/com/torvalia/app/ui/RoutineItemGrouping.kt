/*
 * Groups routine items by group id, and items with a null id share the empty-string key.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

private class RoutineItemGrouping(
    private val source: Iterable<RoutineItem>
) : Grouping<RoutineItem, String> {
    override fun sourceIterator(): Iterator<RoutineItem> = source.iterator()

    override fun keyOf(element: RoutineItem): String = element.groupId.orEmpty()
}
