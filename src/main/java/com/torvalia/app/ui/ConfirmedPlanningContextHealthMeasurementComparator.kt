/*
 * Orders health measurements with the most recent measurement first by comparing b's timestamp
 * ahead of a's.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.HealthMeasurement
import java.util.Comparator

private class ConfirmedPlanningContextHealthMeasurementComparator : Comparator<HealthMeasurement> { override fun compare(a: HealthMeasurement, b: HealthMeasurement): Int = compareValues(b.measuredAtEpochMs, a.measuredAtEpochMs) }
