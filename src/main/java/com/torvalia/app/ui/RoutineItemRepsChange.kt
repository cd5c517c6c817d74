/*
 * Builds a handler that reports a new rep count for the captured day and item id.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay

@Suppress("UNUSED_PARAMETER")
private fun RoutineItemRepsChange(
    onRepsChange: (WorkoutDay, String, Int) -> Unit,
    selectedDay: WorkoutDay,
    item: RoutineItem,
): (Int) -> Unit = { reps -> onRepsChange(selectedDay, item.id, reps) }
