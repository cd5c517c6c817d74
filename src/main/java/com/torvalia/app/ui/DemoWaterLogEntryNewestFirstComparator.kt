/*
 * Sorts demo water log entries newest first by comparing b's loggedAtEpochMs against a's.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WaterLogEntry

private class DemoWaterLogEntryNewestFirstComparator : Comparator<WaterLogEntry> {
    override fun compare(a: WaterLogEntry, b: WaterLogEntry): Int =
        b.loggedAtEpochMs.compareTo(a.loggedAtEpochMs)
}
