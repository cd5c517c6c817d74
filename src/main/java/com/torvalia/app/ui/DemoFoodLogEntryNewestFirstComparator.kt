/*
 * Sorts demo food log entries with the latest loggedAtEpochMs first, and equal times compare as
 * zero.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FoodLogEntry

private class DemoFoodLogEntryNewestFirstComparator : Comparator<FoodLogEntry> {
    override fun compare(a: FoodLogEntry, b: FoodLogEntry): Int =
        b.loggedAtEpochMs.compareTo(a.loggedAtEpochMs)
}
