/*
 * Turns a content-type function that works on entries into one that works on indices, by looking
 * up the entry at each index in items.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutHistoryEntry

private class HistoryContentType(
    private val contentType: (WorkoutHistoryEntry) -> Any,
    private val items: List<WorkoutHistoryEntry>
) : (Int) -> Any {
    /**
     * The index must be a valid position in items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
