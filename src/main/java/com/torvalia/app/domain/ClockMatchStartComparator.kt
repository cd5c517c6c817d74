/*
 * Orders HealthEventTextParser clock matches ascending by their start value, as compared by
 * compareValues.
 */
package com.torvalia.app.domain

class ClockMatchStartComparator : Comparator<HealthEventTextParser.ClockMatch> {
    override fun compare(
        a: HealthEventTextParser.ClockMatch,
        b: HealthEventTextParser.ClockMatch,
    ): Int = compareValues(a.start, b.start)
}
