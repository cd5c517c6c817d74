/*
 * Draws the history entry at a lazy-list index as a HistoryEntryCard and passes onOpenMoveDetails
 * along, so the card can report a chosen RoutineItem.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutHistoryEntry

private class HistoryItemContent(
    private val items: List<WorkoutHistoryEntry>,
    private val onOpenMoveDetails: (RoutineItem) -> Unit
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index is looked up in the list given at construction, so it must lie within that
        // list's bounds.
        HistoryEntryCard(items[index], onOpenMoveDetails)
    }
}
