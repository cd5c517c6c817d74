/*
 * Orders weight records newest first; swapping the arguments reverses compareValues' ascending
 * order.
 */
package com.torvalia.app.data

import androidx.health.connect.client.records.WeightRecord
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class WeightByTimeDescending : Comparator<WeightRecord> {
    override fun compare(
        first: WeightRecord,
        second: WeightRecord
    ): Int = compareValues(second.time, first.time)
}
