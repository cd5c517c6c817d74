/*
 * Removes an item from a day by passing the stored day and only the item's id to onRemove.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay

private class RemoveItemAction(
    private val onRemove: (WorkoutDay, String) -> Unit,
    private val day: WorkoutDay,
    private val item: RoutineItem,
) : () -> Unit {
    override fun invoke() {
        onRemove(day, item.id)
    }
}
