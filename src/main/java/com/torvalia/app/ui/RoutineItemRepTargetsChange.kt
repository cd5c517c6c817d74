/*
 * Builds a handler that passes new per-set rep targets to the callback, along with the captured
 * day and item id.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay

@Suppress("UNUSED_PARAMETER")
private fun RoutineItemRepTargetsChange(
    onSetRepTargetsChange: (WorkoutDay, String, List<Int>) -> Unit,
    selectedDay: WorkoutDay,
    item: RoutineItem,
): (List<Int>) -> Unit = { targets -> onSetRepTargetsChange(selectedDay, item.id, targets) }
