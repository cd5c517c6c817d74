package com.torvalia.app.domain

import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventTimePrecision
import com.torvalia.app.model.HealthEventType

/**
 * A non-authoritative extraction projection for one possible health event.
 *
 * A candidate may be unresolved, uncertain, or not about the user.
 */
data class HealthEventDraft(
    val eventType: HealthEventType,
    val fields: List<HealthEventField>,
    val statementKind: HealthStatementKind,
    val subject: HealthEventSubject,
    val occurrenceStartEpochMs: Long?,
    val occurrenceEndEpochMs: Long? = null,
    val timePrecision: HealthEventTimePrecision,
    val timeZoneId: String,
    val recordedAtEpochMs: Long,
    val sourceSpan: HealthSourceSpan,
    val fieldSpans: Map<String, HealthSourceSpan> = emptyMap(),
    val clarifications: List<String> = emptyList(),
) {
    init {
        // Field keys must be unique.
        require(fields.map { it.key }.distinct().size == fields.size)
        // Spans may cover keys that are not fields, but every field key needs one.
        require(fieldSpans.keys.containsAll(fields.map { it.key })) {
            "Every extracted field needs a source span"
        }
        require(clarifications.all { it.isNotBlank() })
        if (occurrenceEndEpochMs != null) {
            // An end without a start is rejected.
            require(occurrenceStartEpochMs != null)
            // The end must be strictly later, so an instant event leaves the end null instead of
            // repeating the start.
            require(occurrenceEndEpochMs > occurrenceStartEpochMs)
        }
    }

    /**
     * `true` only for an assertion made about the user.
     */
    val canProposeRecord: Boolean
        get() = subject == HealthEventSubject.USER &&
            statementKind == HealthStatementKind.ASSERTION
}
