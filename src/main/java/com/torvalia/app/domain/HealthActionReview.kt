/*
 * Groups an owner's proposed review rows with their source text; confirmation is required unless
 * set otherwise.
 */
package com.torvalia.app.domain

data class HealthActionReview(
    val proposalId: String,
    val ownerId: String,
    val rows: List<HealthActionReviewRow>,
    val sourceText: String,
    val requiresConfirmation: Boolean = true,
)
