/*
 * Delegates to the given comparator and uses the event type's stableId only when that comparator
 * reports a tie.
 */
package com.torvalia.app.domain

class HealthEventDraftStableIdTieBreakComparator(
    private val thisBy: Comparator<HealthEventDraft>,
) : Comparator<HealthEventDraft> {
    override fun compare(a: HealthEventDraft, b: HealthEventDraft): Int {
        val primaryResult = thisBy.compare(a, b)
        if (primaryResult != 0) return primaryResult

        return compareValues(a.eventType.stableId, b.eventType.stableId)
    }
}
