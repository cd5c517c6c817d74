/*
 * Orders blood glucose records latest first: a 9:00 reading sorts before an 8:00 one because
 * compareValues gets the arguments swapped.
 */
package com.torvalia.app.data

import androidx.health.connect.client.records.BloodGlucoseRecord
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class BloodGlucoseByTimeDescending : Comparator<BloodGlucoseRecord> {
    override fun compare(
        first: BloodGlucoseRecord,
        second: BloodGlucoseRecord
    ): Int = compareValues(second.time, first.time)
}
