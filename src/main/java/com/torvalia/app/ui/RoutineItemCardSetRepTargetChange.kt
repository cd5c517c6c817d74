/*
 * Copies the item's rep targets and replaces only the entry at targetIndex. For example, [8,8,8]
 * with index 1 and 10 gives [8,10,8]. An index beyond the list throws.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

internal class RoutineItemCardSetRepTargetChange(
    private val onSetRepTargetsChange: (List<Int>) -> Unit,
    private val item: RoutineItem,
    private val targetIndex: Int
) : (Int) -> Unit {
    override fun invoke(reps: Int) {
        onSetRepTargetsChange(
            item.setRepTargets.toMutableList().apply { this[targetIndex] = reps }
        )
    }
}
