/*
 * Builds a handler that passes a new list of weight targets along with the captured day and item
 * id.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay

@Suppress("UNUSED_PARAMETER")
private fun RoutineItemWeightTargetsChange(
    onWeightTargetsChange: (WorkoutDay, String, List<Double>) -> Unit,
    selectedDay: WorkoutDay,
    item: RoutineItem,
): (List<Double>) -> Unit = { targets -> onWeightTargetsChange(selectedDay, item.id, targets) }
