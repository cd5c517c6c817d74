/*
 * Builds a handler that reports a new set count for the captured day and item id.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay

@Suppress("UNUSED_PARAMETER")
private fun RoutineItemSetsChange(
    onSetsChange: (WorkoutDay, String, Int) -> Unit,
    selectedDay: WorkoutDay,
    item: RoutineItem,
): (Int) -> Unit = { sets -> onSetsChange(selectedDay, item.id, sets) }
