/*
 * Orders regex matches by HealthEventTextParser.activityPriority of capture group 1; a match
 * without that group makes groupValues[1] throw.
 */
package com.torvalia.app.domain

import kotlin.text.MatchResult

class MatchActivityPriorityComparator : Comparator<MatchResult> {
    override fun compare(a: MatchResult, b: MatchResult): Int =
        compareValues(
            HealthEventTextParser.activityPriority(a.groupValues[1]),
            HealthEventTextParser.activityPriority(b.groupValues[1]),
        )
}
