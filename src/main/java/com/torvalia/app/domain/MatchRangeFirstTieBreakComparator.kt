/*
 * Wraps a regex-match comparator and breaks its ties by the match start index, so the earlier
 * match in the text sorts first.
 */
package com.torvalia.app.domain

import kotlin.text.MatchResult

class MatchRangeFirstTieBreakComparator(
    private val thisBy: Comparator<MatchResult>,
) : Comparator<MatchResult> {
    override fun compare(a: MatchResult, b: MatchResult): Int {
        val primaryResult = thisBy.compare(a, b)
        if (primaryResult != 0) return primaryResult

        return compareValues(a.range.first, b.range.first)
    }
}
