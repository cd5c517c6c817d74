/*
 * One event under review: its type as plain text, a start and an optional end in epoch
 * milliseconds, a time zone id, and its field values.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HealthEventField

data class HealthActionReviewRow(
    val eventId: String,
    val eventType: String,
    val occurrenceStartEpochMs: Long,
    val occurrenceEndEpochMs: Long?,
    val timeZoneId: String,
    val values: List<HealthEventField>,
)
