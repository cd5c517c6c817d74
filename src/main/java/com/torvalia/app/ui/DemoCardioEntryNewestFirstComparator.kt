/*
 * Orders demo cardio entries by logging time, newest first, through swapped operands.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.CardioEntry

private class DemoCardioEntryNewestFirstComparator : Comparator<CardioEntry> {
    override fun compare(a: CardioEntry, b: CardioEntry): Int =
        b.loggedAtEpochMs.compareTo(a.loggedAtEpochMs)
}
