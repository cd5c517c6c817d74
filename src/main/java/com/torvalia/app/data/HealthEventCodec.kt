/*
 * Converts a HealthEventDocument to and from an org.json object tree. encode writes the document
 * header and one object per event, each with a nested array of value objects, so decode can
 * rebuild the same structure. decode accepts only schema version 1, reads the document owner
 * first, and rejects any event whose owner differs. Enum-like fields travel as stable ids and are
 * mapped back through fromStableId. The private helpers check types strictly, and bad input
 * surfaces as IllegalArgumentException or as the JSONException thrown when a required key is
 * missing.
 */
package com.torvalia.app.data

import com.torvalia.app.model.HealthEventEnvelope
import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventReviewState
import com.torvalia.app.model.HealthEventSource
import com.torvalia.app.model.HealthEventTimePrecision
import com.torvalia.app.model.HealthEventType
import org.json.JSONArray
import org.json.JSONObject

object HealthEventCodec {
    fun encode(document: HealthEventDocument): JSONObject {
        val events = JSONArray()
        document.events.forEach { envelope ->
            val values = JSONArray()
            // Values keep their list order, and decode rebuilds them by index in that same order.
            envelope.values.forEach { value ->
                values.put(
                    JSONObject()
                        .put("key", value.key)
                        .put("value", value.value)
                        .put("unit", value.unit ?: JSONObject.NULL)
                )
            }
            // Absent optionals are written as JSONObject.NULL, so every key is present; decode's
            // isNull-based readers treat both NULL and a missing key as null.
            events.put(
                JSONObject()
                    .put("id", envelope.id)
                    .put("ownerId", envelope.ownerId)
                    .put("eventType", envelope.eventType.stableId)
                    .put("schemaVersion", envelope.schemaVersion)
                    .put("occurrenceStartEpochMs", envelope.occurrenceStartEpochMs)
                    .put("occurrenceEndEpochMs", envelope.occurrenceEndEpochMs ?: JSONObject.NULL)
                    .put("timePrecision", envelope.timePrecision.stableId)
                    .put("recordedAtEpochMs", envelope.recordedAtEpochMs)
                    .put("timeZoneId", envelope.timeZoneId)
                    .put("source", envelope.source.stableId)
                    .put("reviewState", envelope.reviewState.stableId)
                    .put("revision", envelope.revision)
                    .put("sourceText", envelope.sourceText ?: JSONObject.NULL)
                    .put("idempotencyKey", envelope.idempotencyKey ?: JSONObject.NULL)
                    .put("correctedFromId", envelope.correctedFromId ?: JSONObject.NULL)
                    .put("values", values)
            )
        }
        // Only version 1 reads back, because decode rejects anything else and
        // HealthEventDocument's init also requires 1.
        return JSONObject().put("schemaVersion", document.schemaVersion).put("ownerId", document.ownerId).put("events", events)
    }

    fun decode(root: JSONObject): HealthEventDocument {
        // The version is checked before anything else is read; longValue accepts any JSON number
        // equal to 1, such as 1 or 1.0.
        require(root.longValue("schemaVersion") == 1L) { "Unsupported health event document schema" }
        val ownerId = root.requiredString("ownerId")
        val entries = root.getJSONArray("events")
        return HealthEventDocument(
            ownerId = ownerId,
            events = List(entries.length()) { index -> decodeEvent(entries.getJSONObject(index), ownerId) }
        )
    }

    private fun decodeEvent(json: JSONObject, documentOwnerId: String): HealthEventEnvelope {
        val ownerId = json.requiredString("ownerId")
        // A single event belonging to another owner fails the whole decode rather than being
        // skipped.
        require(ownerId == documentOwnerId) { "Health event owner mismatch" }
        val values = json.getJSONArray("values")
        val fields = List(values.length()) { index ->
            val value = values.getJSONObject(index)
            // key and value must be JSON strings, so a value stored as the number 72.5 is
            // rejected; unit may be null or absent.
            HealthEventField(value.requiredString("key"), value.requiredString("value"), value.optionalString("unit"))
        }
        return HealthEventEnvelope(
            id = json.requiredString("id"),
            ownerId = ownerId,
            eventType = requireNotNull(HealthEventType.fromStableId(json.requiredString("eventType"))),
            schemaVersion = json.longValue("schemaVersion").toInt(),
            occurrenceStartEpochMs = json.longValue("occurrenceStartEpochMs"),
            occurrenceEndEpochMs = json.optionalLong("occurrenceEndEpochMs"),
            timePrecision = requireNotNull(HealthEventTimePrecision.fromStableId(json.requiredString("timePrecision"))),
            recordedAtEpochMs = json.longValue("recordedAtEpochMs"),
            timeZoneId = json.requiredString("timeZoneId"),
            values = fields,
            source = requireNotNull(HealthEventSource.fromStableId(json.requiredString("source"))),
            reviewState = requireNotNull(HealthEventReviewState.fromStableId(json.requiredString("reviewState"))),
            revision = json.longValue("revision").toInt(),
            sourceText = json.optionalString("sourceText"),
            idempotencyKey = json.optionalString("idempotencyKey"),
            correctedFromId = json.optionalString("correctedFromId")
        )
    }

    /**
     * get throws when the key is missing, and the cast rejects non-string values such as numbers
     * or booleans instead of converting them.
     */
    private fun JSONObject.requiredString(name: String): String =
        get(name) as? String ?: throw IllegalArgumentException("Invalid health event text field: $name")

    private fun JSONObject.optionalString(name: String): String? = if (isNull(name)) null else getString(name)

    private fun JSONObject.optionalLong(name: String): Long? = if (isNull(name)) null else longValue(name)

    /**
     * Int and Long pass through directly, and any other Number is narrowed with toLong, so
     * 1700000000000.0 becomes 1700000000000L; strings and other types throw.
     */
    private fun JSONObject.longValue(name: String): Long = when (val value = get(name)) {
        is Int -> value.toLong()
        is Long -> value
        is Number -> value.toLong()
        else -> throw IllegalArgumentException("Invalid health event integer field: $name")
    }
}
