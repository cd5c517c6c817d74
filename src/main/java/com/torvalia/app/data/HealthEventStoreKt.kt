/*
 * Builds a content version for an event list. Events are sorted by id, each event's fields are
 * joined with the unit separator and its values are sorted by key, so two lists holding the same
 * events in any order hash to the same SHA-256 hex string. A null end time, unit or optional text
 * becomes an empty field.
 */
@file:JvmName("HealthEventStoreKt")

package com.torvalia.app.data

import com.torvalia.app.model.HealthEventEnvelope
import java.security.MessageDigest

internal fun healthEventVersion(events: List<HealthEventEnvelope>): String =
    events.sortedBy { it.id }.joinToString("|") { event ->
        listOf(
            event.id,
            event.ownerId,
            event.eventType.stableId,
            event.occurrenceStartEpochMs,
            event.occurrenceEndEpochMs ?: "",
            event.timePrecision.stableId,
            event.timeZoneId,
            event.recordedAtEpochMs,
            event.values.sortedBy { it.key }.joinToString(",") {
                "${it.key}=${it.value}:${it.unit ?: ""}"
            },
            event.source.stableId,
            event.reviewState.stableId,
            event.revision,
            event.sourceText.orEmpty(),
            event.idempotencyKey.orEmpty(),
            event.correctedFromId.orEmpty()
        ).joinToString("\u001F")
    }.let {
        // The and 0xff mask turns a signed byte such as -1 into 255, printed as "ff".
        MessageDigest.getInstance("SHA-256").digest(it.toByteArray(Charsets.UTF_8))
            .joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
    }
