package com.torvalia.app.model

import java.util.UUID

/**
 * Body measurements captured together, with at most one value per measurement type.
 */
data class BodyMeasurementEntry(
    val id: String = UUID.randomUUID().toString(),
    val measuredAtEpochMs: Long,
    val values: List<BodyMeasurementValue>,
    val note: String? = null,
    val sharing: SharePolicy = SharePolicy(),
) {
    init {
        require(id.isNotBlank())
        require(measuredAtEpochMs > 0L)
        require(values.isNotEmpty())
        // Rejects repeated types, such as two WAIST readings, even when their centimeters differ.
        require(values.map { it.type }.distinct().size == values.size)
        // Blank notes bypass the 240-character limit.
        require(note == null || note.isBlank() || note.length <= 240)
    }
}
