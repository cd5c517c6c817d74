/*
 * Compares the number of unique logged sets with the number of mapped sets.
 */
package com.torvalia.app.data

data class PerformanceCoverage(
    val uniqueLoggedSetCount: Int,
    val mappedSetCount: Int,
) {
    /**
     * The result is never negative: 5 logged and 7 mapped gives 0, not -2.
     */
    val excludedSetCount: Int
        get() = (uniqueLoggedSetCount - mappedSetCount).coerceAtLeast(0)
}
