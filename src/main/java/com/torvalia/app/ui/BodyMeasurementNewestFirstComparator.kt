/*
 * Orders body measurements newest first by comparing b's timestamp against a's, which reverses the
 * natural ascending order.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.BodyMeasurementEntry

private class BodyMeasurementNewestFirstComparator : Comparator<BodyMeasurementEntry> {
    override fun compare(a: BodyMeasurementEntry, b: BodyMeasurementEntry): Int =
        b.measuredAtEpochMs.compareTo(a.measuredAtEpochMs)
}
