/*
 * Orders drafts ascending by the start of their source span.
 */
package com.torvalia.app.domain

class HealthEventDraftStartComparator : Comparator<HealthEventDraft> {
    override fun compare(a: HealthEventDraft, b: HealthEventDraft): Int =
        compareValues(a.sourceSpan.start, b.sourceSpan.start)
}
