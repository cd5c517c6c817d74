/*
 * Carries one event used as analysis evidence, typed with the model's event type, source and
 * review state, with an optional end time and its field values.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventReviewState
import com.torvalia.app.model.HealthEventSource
import com.torvalia.app.model.HealthEventType

data class HealthAnalysisEvidence(
    val id: String,
    val eventType: HealthEventType,
    val occurrenceStartEpochMs: Long,
    val occurrenceEndEpochMs: Long?,
    val source: HealthEventSource,
    val reviewState: HealthEventReviewState,
    val values: List<HealthEventField>,
)
