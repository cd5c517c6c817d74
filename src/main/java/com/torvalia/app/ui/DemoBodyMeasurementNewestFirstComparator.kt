/*
 * Ranks demo body measurements newest first, because reversing the operands puts a later
 * measuredAtEpochMs earlier.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.BodyMeasurementEntry

private class DemoBodyMeasurementNewestFirstComparator : Comparator<BodyMeasurementEntry> {
    override fun compare(a: BodyMeasurementEntry, b: BodyMeasurementEntry): Int =
        b.measuredAtEpochMs.compareTo(a.measuredAtEpochMs)
}
