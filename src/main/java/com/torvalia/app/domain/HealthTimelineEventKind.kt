/*
 * Four kinds a timeline event can have; events default to RECORD.
 */
package com.torvalia.app.domain

enum class HealthTimelineEventKind {
    RECORD,
    NOTE,
    PLAN_CHANGE,
    PROGRESS,
}
