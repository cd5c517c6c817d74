/*
 * Orders blood pressure records newest first, since compareValues receives the second record's
 * time before the first's; equal times give 0.
 */
package com.torvalia.app.data

import androidx.health.connect.client.records.BloodPressureRecord
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class BloodPressureByTimeDescending : Comparator<BloodPressureRecord> {
    override fun compare(
        first: BloodPressureRecord,
        second: BloodPressureRecord
    ): Int = compareValues(second.time, first.time)
}
