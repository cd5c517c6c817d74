/*
 * Holds replacement field values and occurrence timing for a health record, and construction
 * throws if any check in init fails.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventTimePrecision
import java.time.ZoneId

data class HealthRecordCorrection(
    val values: List<HealthEventField>,
    val occurrenceStartEpochMs: Long,
    val occurrenceEndEpochMs: Long?,
    val timePrecision: HealthEventTimePrecision,
    val timeZoneId: String,
    val sourceText: String? = null,
) {
    init {
        // Field keys must be unique; two values with the same key fail.
        require(values.map(HealthEventField::key).distinct().size == values.size)
        require(occurrenceStartEpochMs > 0L)
        require(occurrenceEndEpochMs == null || occurrenceEndEpochMs > occurrenceStartEpochMs)
        require(timePrecision != HealthEventTimePrecision.INTERVAL || occurrenceEndEpochMs != null)
        // ZoneId.of throws for an unknown or malformed id, and its result is discarded, so this
        // line only validates.
        ZoneId.of(timeZoneId)
    }
}
