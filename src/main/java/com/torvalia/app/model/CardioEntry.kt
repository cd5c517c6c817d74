/*
 * Represents one logged cardio session; optional metrics stay null when not recorded and then skip
 * their range checks.
 */
package com.torvalia.app.model

import java.util.UUID

data class CardioEntry(
    val id: String = UUID.randomUUID().toString(),
    val loggedAtEpochMs: Long,
    val activity: CardioActivity,
    val durationMinutes: Int,
    val distanceKm: Double? = null,
    val speedKmh: Double? = null,
    val inclinePercent: Double? = null,
    val resistanceLevel: Int? = null,
    val caloriesKcal: Int? = null,
    val note: String? = null,
    val sharing: SharePolicy = SharePolicy(),
) {
    init {
        require(id.isNotBlank())
        require(loggedAtEpochMs > 0)
        // 1,440 minutes is 24 hours, so one entry spans at most a day, and zero is rejected.
        require(durationMinutes in 1..1_440)
        distanceKm?.let { require(it in 0.0..2_000.0) }
        speedKmh?.let { require(it in 0.0..150.0) }
        inclinePercent?.let { require(it in -20.0..50.0) }
        resistanceLevel?.let { require(it in 0..100) }
        caloriesKcal?.let { require(it in 0..20_000) }
        // Blank notes pass at any length; only non-blank notes are capped at 240 characters.
        require(note == null || note.isBlank() || note.length <= 240)
    }
}
