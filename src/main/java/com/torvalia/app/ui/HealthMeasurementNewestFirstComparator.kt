/*
 * Ranks health measurements from most to least recent by reversing the measuredAtEpochMs
 * comparison.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.HealthMeasurement

private class HealthMeasurementNewestFirstComparator : Comparator<HealthMeasurement> {
    override fun compare(a: HealthMeasurement, b: HealthMeasurement): Int =
        b.measuredAtEpochMs.compareTo(a.measuredAtEpochMs)
}
