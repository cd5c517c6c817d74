/*
 * Sorts body weight entries newest first, since swapping the arguments turns the ascending
 * timestamp comparison into a descending one.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.BodyWeightEntry

private class BodyWeightNewestFirstComparator : Comparator<BodyWeightEntry> {
    override fun compare(a: BodyWeightEntry, b: BodyWeightEntry): Int =
        b.measuredAtEpochMs.compareTo(a.measuredAtEpochMs)
}
