/*
 * Orders heart rate points newest first by comparing their measurement epoch milliseconds with the
 * arguments swapped.
 */
package com.torvalia.app.data

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class HeartRatePointByTimeDescending : Comparator<HealthConnectHeartRatePoint> {
    override fun compare(
        first: HealthConnectHeartRatePoint,
        second: HealthConnectHeartRatePoint
    ): Int = compareValues(second.measuredAtEpochMs, first.measuredAtEpochMs)
}
