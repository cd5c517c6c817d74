/*
 * Orders body weight entries newest first: b's timestamp is compared against a's, reversing
 * natural order.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.BodyWeightEntry
import java.util.Comparator

private class AssistantToolContextBodyWeightComparator : Comparator<BodyWeightEntry> { override fun compare(a: BodyWeightEntry, b: BodyWeightEntry): Int = compareValues(b.measuredAtEpochMs, a.measuredAtEpochMs) }
