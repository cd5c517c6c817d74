/*
 * Orders workout history entries oldest first, comparing startedAtEpochMs in natural ascending
 * order.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutHistoryEntry

private class WorkoutHistoryStartedAtComparator : Comparator<WorkoutHistoryEntry> {
    override fun compare(a: WorkoutHistoryEntry, b: WorkoutHistoryEntry): Int =
        a.startedAtEpochMs.compareTo(b.startedAtEpochMs)
}
