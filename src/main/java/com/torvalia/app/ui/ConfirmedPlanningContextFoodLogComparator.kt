/*
 * Orders food log entries oldest first, unlike its siblings, by comparing a's logged time before
 * b's.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.FoodLogEntry
import java.util.Comparator

private class ConfirmedPlanningContextFoodLogComparator : Comparator<FoodLogEntry> { override fun compare(a: FoodLogEntry, b: FoodLogEntry): Int = compareValues(a.loggedAtEpochMs, b.loggedAtEpochMs) }
