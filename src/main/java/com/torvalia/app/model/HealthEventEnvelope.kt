/*
 * Immutable record of one health event that checks itself on construction, so any instance that
 * exists has passed every rule in its init block. A failed rule throws IllegalArgumentException.
 * Defaults supply a random UUID id, the current schema version, the current clock time as the
 * recording time and the system time zone, so callers mainly provide the owner, type, start time,
 * precision, fields and source.
 */
package com.torvalia.app.model

import java.time.DateTimeException
import java.time.ZoneId
import java.util.UUID

data class HealthEventEnvelope(
    val id: String = UUID.randomUUID().toString(),
    val ownerId: String,
    val eventType: HealthEventType,
    val schemaVersion: Int = CURRENT_SCHEMA_VERSION,
    val occurrenceStartEpochMs: Long,
    val occurrenceEndEpochMs: Long? = null,
    val timePrecision: HealthEventTimePrecision,
    val recordedAtEpochMs: Long = System.currentTimeMillis(),
    val timeZoneId: String = ZoneId.systemDefault().id,
    val values: List<HealthEventField>,
    val source: HealthEventSource,
    val reviewState: HealthEventReviewState = HealthEventReviewState.DRAFT,
    val revision: Int = 0,
    val sourceText: String? = null,
    val idempotencyKey: String? = null,
    val correctedFromId: String? = null,
) {
    init {
        require(id.isNotBlank() && id.length <= 160)
        require(ownerId.isNotBlank() && ownerId.length <= 512)
        require(schemaVersion == CURRENT_SCHEMA_VERSION) { "Unsupported health event schema" }
        require(occurrenceStartEpochMs > 0)
        // When an end is given, it must be strictly after the start, so a zero-length span such as
        // start 1000 and end 1000 is rejected.
        require(occurrenceEndEpochMs == null || occurrenceEndEpochMs > occurrenceStartEpochMs)
        // Only INTERVAL precision requires an end; other precisions may still carry one.
        require(timePrecision != HealthEventTimePrecision.INTERVAL || occurrenceEndEpochMs != null) {
            "Interval events require an end time"
        }
        require(recordedAtEpochMs > 0)
        // ZoneId.of failures are rewrapped so that every validation error reaches callers as
        // IllegalArgumentException.
        try { ZoneId.of(timeZoneId) } catch (e: DateTimeException) {
            throw IllegalArgumentException("Invalid health event timezone", e)
        }
        // Duplicates are found by comparing the distinct key count with the list size: keys a, b,
        // a give 2 against 3, so construction fails.
        require(values.map { it.key }.distinct().size == values.size) {
            "Health event field keys must be unique"
        }
        require(revision >= 0)
        sourceText?.let { require(it.isNotBlank() && it.length <= MAX_SOURCE_TEXT_LENGTH) }
        idempotencyKey?.let { require(ID_KEY_PATTERN.matches(it)) }
        correctedFromId?.let { require(it.isNotBlank() && it.length <= 160) }
    }

    companion object {
        const val CURRENT_SCHEMA_VERSION = 1
        const val MAX_SOURCE_TEXT_LENGTH = 4_000
        private val ID_KEY_PATTERN = Regex("[A-Za-z0-9._:-]{8,160}")
    }
}
