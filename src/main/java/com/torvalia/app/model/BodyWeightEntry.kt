/*
 * Holds one body-weight reading whose constructor throws IllegalArgumentException for a blank id,
 * a non-positive timestamp, or a weight outside the inclusive 15 to 500 kg range.
 */
package com.torvalia.app.model

import java.util.UUID

data class BodyWeightEntry(
    val id: String = UUID.randomUUID().toString(),
    val measuredAtEpochMs: Long,
    val weightKg: Double,
    val note: String? = null,
    val sharing: SharePolicy = SharePolicy(),
) {
    init {
        require(id.isNotBlank())
        require(measuredAtEpochMs > 0)
        require(weightKg.isFinite() && weightKg in MIN_BODY_WEIGHT_KG..MAX_BODY_WEIGHT_KG)
        // A null or blank note passes at any length; any other note may have at most 240
        // characters.
        require(note.isNullOrBlank() || note.length <= MAX_NOTE_LENGTH)
    }

    companion object {
        const val MIN_BODY_WEIGHT_KG = 15.0
        const val MAX_BODY_WEIGHT_KG = 500.0
        const val MAX_NOTE_LENGTH = 240
    }
}
