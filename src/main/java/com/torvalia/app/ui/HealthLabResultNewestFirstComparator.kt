/*
 * Orders health lab results newest first, so later testedAtEpochMs values sort earlier.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.HealthLabResult

private class HealthLabResultNewestFirstComparator : Comparator<HealthLabResult> {
    override fun compare(a: HealthLabResult, b: HealthLabResult): Int =
        b.testedAtEpochMs.compareTo(a.testedAtEpochMs)
}
