/*
 * Orders values by WorkoutDay ordinal, so both arguments must be WorkoutDay values or the cast
 * throws.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

import java.util.Comparator

private class PlannerProfileSummaryComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int = compareValues((first as WorkoutDay).ordinal, (second as WorkoutDay).ordinal)
}
