/*
 * Holds a proposed mutation of one owner's health event: the current envelope, an optional
 * replacement, and a confirmation flag that defaults to true.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HealthEventEnvelope

data class HealthMutationReview(
    val proposalId: String,
    val ownerId: String,
    val kind: HealthRecordMutationKind,
    val eventId: String,
    val current: HealthEventEnvelope,
    val replacement: HealthEventEnvelope? = null,
    val requiresConfirmation: Boolean = true,
)
