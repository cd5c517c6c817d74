package com.torvalia.app.ui

import com.torvalia.app.domain.HealthActionReview

/**
 * The action card of an on-device health dialogue, shown under its assistant message.
 */
data class LocalHealthActionUi(
    val dialogueId: String,
    val status: LocalHealthActionStatus,
    val review: HealthActionReview?,
    val question: String?,
    val messageRevision: Long,
    val failureReason: String?,
)

enum class LocalHealthActionStatus {
    CLARIFICATION,
    REVIEW,
    SAVING,
    SAVED,
    CANCELLED,
    FAILED,
}
