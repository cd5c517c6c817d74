/*
 * Pairs one public coach record with its list of reviews.
 */
package com.torvalia.app.data

data class TorvaLiaCoachPublicDetail(
    val coach: TorvaLiaPublicCoach,
    val reviews: List<TorvaLiaCoachReview>,
)
