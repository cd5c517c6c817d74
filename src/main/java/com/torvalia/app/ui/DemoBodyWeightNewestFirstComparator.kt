/*
 * Puts demo body weight entries newest first by comparing b's measurement time before a's.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.BodyWeightEntry

private class DemoBodyWeightNewestFirstComparator : Comparator<BodyWeightEntry> {
    override fun compare(a: BodyWeightEntry, b: BodyWeightEntry): Int =
        b.measuredAtEpochMs.compareTo(a.measuredAtEpochMs)
}
