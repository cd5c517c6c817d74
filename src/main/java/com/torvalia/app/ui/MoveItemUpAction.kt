/*
 * Asks onMove to shift the stored item one position within its day.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay

private class MoveItemUpAction(
    private val onMove: (WorkoutDay, String, Int) -> Unit,
    private val day: WorkoutDay,
    private val item: RoutineItem,
) : () -> Unit {
    override fun invoke() {
        // It passes an offset of -1, the opposite of the +1 in MoveItemDownAction.
        onMove(day, item.id, -1)
    }
}
