/*
 * Orders body weight entries for planning context newest first, comparing b's measurement time
 * before a's.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.BodyWeightEntry
import java.util.Comparator

private class ConfirmedPlanningContextBodyWeightComparator : Comparator<BodyWeightEntry> { override fun compare(a: BodyWeightEntry, b: BodyWeightEntry): Int = compareValues(b.measuredAtEpochMs, a.measuredAtEpochMs) }
