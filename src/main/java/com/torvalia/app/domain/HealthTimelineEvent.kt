/*
 * Immutable timeline entry with a millisecond timestamp; an omitted note is empty and an omitted
 * kind is RECORD.
 */
package com.torvalia.app.domain

data class HealthTimelineEvent(
    val id: String,
    val timestampMs: Long,
    val category: HealthTimelineCategory,
    val title: String,
    val subtitle: String,
    val note: String = "",
    val kind: HealthTimelineEventKind = HealthTimelineEventKind.RECORD,
)
