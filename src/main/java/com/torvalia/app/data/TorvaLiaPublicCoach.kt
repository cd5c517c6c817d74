/*
 * Combines a coach's id, display name and public profile with their rating average and counts of
 * reviews, athletes and program deliveries.
 */
package com.torvalia.app.data

data class TorvaLiaPublicCoach(
    val id: String,
    val displayName: String,
    val profile: TorvaLiaCoachPublicProfile,
    val ratingAverage: Double,
    val reviewCount: Int,
    val athleteCount: Int,
    val programDeliveryCount: Int,
)
