/*
 * Orders body measurement entries newest first by swapping the arguments when comparing
 * measurement timestamps.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.BodyMeasurementEntry
import java.util.Comparator

private class AssistantToolContextBodyMeasurementComparator : Comparator<BodyMeasurementEntry> { override fun compare(a: BodyMeasurementEntry, b: BodyMeasurementEntry): Int = compareValues(b.measuredAtEpochMs, a.measuredAtEpochMs) }
