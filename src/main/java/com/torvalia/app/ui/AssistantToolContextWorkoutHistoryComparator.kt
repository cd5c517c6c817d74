/*
 * Orders workout history entries with the most recently completed first, since timestamps are
 * compared as b then a.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutHistoryEntry
import java.util.Comparator

private class AssistantToolContextWorkoutHistoryComparator : Comparator<WorkoutHistoryEntry> { override fun compare(a: WorkoutHistoryEntry, b: WorkoutHistoryEntry): Int = compareValues(b.completedAtEpochMs, a.completedAtEpochMs) }
