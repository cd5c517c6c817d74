/*
 * Converts a HealthAssistantDialogueState to and from org.json objects, including its nested draft
 * references, drafts and source spans. encode writes every state field under a fixed key and
 * writes JSONObject.NULL where an optional value is absent. decode reads the same keys back and
 * rebuilds the state. It first checks the schema version. Missing required keys, unknown enum
 * names and unknown stable ids throw rather than falling back to defaults. The undo stack is the
 * only root key decode accepts as missing, and it treats a missing stack as empty.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.HealthAssistantDialogueState
import com.torvalia.app.domain.HealthAssistantDraftRef
import com.torvalia.app.domain.HealthDialoguePhase
import com.torvalia.app.domain.HealthEventDraft
import com.torvalia.app.domain.HealthEventSubject
import com.torvalia.app.domain.HealthSourceSpan
import com.torvalia.app.domain.HealthStatementKind
import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventTimePrecision
import com.torvalia.app.model.HealthEventType

import org.json.JSONArray
import org.json.JSONObject

internal object HealthAssistantDialogueCodec {
    /**
     * Written into every encoded root and matched exactly on decode, so changing it makes all
     * previously stored dialogues fail to decode.
     */
    private const val SCHEMA_VERSION = 1

    /**
     * Optional values are written as JSONObject.NULL rather than as Kotlin null, because org.json
     * put with null removes the key; the optional readers below treat either form as null.
     */
    fun encode(state: HealthAssistantDialogueState): JSONObject = JSONObject()
        .put("schemaVersion", SCHEMA_VERSION)
        .put("dialogueId", state.dialogueId)
        .put("ownerId", state.ownerId)
        .put("phase", state.phase.name)
        .put("sourceText", state.sourceText)
        .put("drafts", JSONArray().apply { state.drafts.forEach { put(encodeRef(it)) } })
        .put("question", state.question ?: JSONObject.NULL)
        .put("clarificationTargetIds", JSONArray(state.clarificationTargetIds))
        .put("messageRevision", state.messageRevision)
        .put("accountRevision", state.accountRevision)
        .put("frozenDateEpochDay", state.frozenDateEpochDay)
        .put("timeZoneId", state.timeZoneId)
        .put("clarificationAttempts", state.clarificationAttempts)
        .put("undoStack", JSONArray().apply {
            // Each snapshot becomes its own inner array of draft references, in stack order, so
            // decode rebuilds the same nesting and order.
            state.undoStack.forEach { snapshot ->
                put(JSONArray().apply { snapshot.forEach { put(encodeRef(it)) } })
            }
        })
        .put("saveRequestedDraftIds", JSONArray(state.saveRequestedDraftIds))
        .put("failureReason", state.failureReason ?: JSONObject.NULL)
        .put("actionBaseVersion", state.actionBaseVersion ?: JSONObject.NULL)
        .put("actionIdempotencyKey", state.actionIdempotencyKey ?: JSONObject.NULL)
        .put("updatedAtEpochMs", state.updatedAtEpochMs)

    fun decode(root: JSONObject): HealthAssistantDialogueState {
        // A missing schemaVersion throws JSONException from getInt; a present but different value
        // throws IllegalArgumentException.
        require(root.getInt("schemaVersion") == SCHEMA_VERSION) { "Unsupported dialogue schema" }
        val drafts = root.getJSONArray("drafts").let { array ->
            List(array.length()) { index -> decodeRef(array.getJSONObject(index)) }
        }
        // optJSONArray yields null when undoStack is absent, which becomes an empty list;
        // snapshots that are present are still decoded strictly.
        val undo = root.optJSONArray("undoStack")?.let { snapshots ->
            List(snapshots.length()) { index ->
                snapshots.getJSONArray(index).let { array ->
                    List(array.length()) { draftIndex ->
                        decodeRef(array.getJSONObject(draftIndex))
                    }
                }
            }
        } ?: emptyList()
        // Enum names go through valueOf, so a stored phase that no longer matches a
        // HealthDialoguePhase constant throws IllegalArgumentException.
        return HealthAssistantDialogueState(
            dialogueId = root.getString("dialogueId"),
            ownerId = root.getString("ownerId"),
            phase = HealthDialoguePhase.valueOf(root.getString("phase")),
            sourceText = root.getString("sourceText"),
            drafts = drafts,
            question = root.optionalString("question"),
            clarificationTargetIds = root.stringArray("clarificationTargetIds"),
            messageRevision = root.getLong("messageRevision"),
            accountRevision = root.getLong("accountRevision"),
            frozenDateEpochDay = root.getLong("frozenDateEpochDay"),
            timeZoneId = root.getString("timeZoneId"),
            clarificationAttempts = root.getInt("clarificationAttempts"),
            undoStack = undo,
            saveRequestedDraftIds = root.stringArray("saveRequestedDraftIds"),
            failureReason = root.optionalString("failureReason"),
            actionBaseVersion = root.optionalString("actionBaseVersion"),
            actionIdempotencyKey = root.optionalString("actionIdempotencyKey"),
            updatedAtEpochMs = root.getLong("updatedAtEpochMs"),
        )
    }

    /**
     * Wraps a draft with its id so that drafts, undo snapshots and id lists can refer to the same
     * draft.
     */
    private fun encodeRef(ref: HealthAssistantDraftRef) =
        JSONObject().put("id", ref.id).put("draft", encodeDraft(ref.draft))

    private fun decodeRef(json: JSONObject) =
        HealthAssistantDraftRef(json.getString("id"), decodeDraft(json.getJSONObject("draft")))

    /**
     * eventType and timePrecision are stored by stableId, while statementKind and subject are
     * stored by enum name; renaming one of those enum constants makes earlier stored values fail
     * valueOf.
     */
    private fun encodeDraft(draft: HealthEventDraft) = JSONObject()
        .put("eventType", draft.eventType.stableId)
        .put("fields", JSONArray().apply {
            draft.fields.forEach {
                // A null unit is written as JSONObject.NULL so that every field object has the
                // same three keys.
                put(JSONObject().put("key", it.key).put("value", it.value).put("unit", it.unit ?: JSONObject.NULL))
            }
        })
        .put("statementKind", draft.statementKind.name)
        .put("subject", draft.subject.name)
        .put("occurrenceStartEpochMs", draft.occurrenceStartEpochMs ?: JSONObject.NULL)
        .put("occurrenceEndEpochMs", draft.occurrenceEndEpochMs ?: JSONObject.NULL)
        .put("timePrecision", draft.timePrecision.stableId)
        .put("timeZoneId", draft.timeZoneId)
        .put("recordedAtEpochMs", draft.recordedAtEpochMs)
        .put("sourceSpan", encodeSpan(draft.sourceSpan))
        .put("fieldSpans", JSONObject().apply {
            // Field spans are stored as an object keyed by field key rather than as an array.
            draft.fieldSpans.forEach { (key, span) -> put(key, encodeSpan(span)) }
        })
        .put("clarifications", JSONArray(draft.clarifications))

    private fun decodeDraft(json: JSONObject): HealthEventDraft {
        val fieldArray = json.getJSONArray("fields")
        val fields = List(fieldArray.length()) { index ->
            val field = fieldArray.getJSONObject(index)
            HealthEventField(field.getString("key"), field.getString("value"), field.optionalString("unit"))
        }
        // Rebuilds the span map from the object's keys; an empty object gives an empty map.
        val spansJson = json.getJSONObject("fieldSpans")
        val spans = buildMap<String, HealthSourceSpan> {
            val iterator = spansJson.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                put(key, decodeSpan(spansJson.getJSONObject(key)))
            }
        }
        // fromStableId returning null for an unknown id becomes IllegalArgumentException through
        // requireNotNull, instead of a draft with a missing type.
        return HealthEventDraft(
            eventType = requireNotNull(HealthEventType.fromStableId(json.getString("eventType"))),
            fields = fields,
            statementKind = HealthStatementKind.valueOf(json.getString("statementKind")),
            subject = HealthEventSubject.valueOf(json.getString("subject")),
            occurrenceStartEpochMs = json.optionalLong("occurrenceStartEpochMs"),
            occurrenceEndEpochMs = json.optionalLong("occurrenceEndEpochMs"),
            timePrecision = requireNotNull(HealthEventTimePrecision.fromStableId(json.getString("timePrecision"))),
            timeZoneId = json.getString("timeZoneId"),
            recordedAtEpochMs = json.getLong("recordedAtEpochMs"),
            sourceSpan = decodeSpan(json.getJSONObject("sourceSpan")),
            fieldSpans = spans,
            clarifications = json.getJSONArray("clarifications").let { array ->
                List(array.length()) { index -> array.getString(index) }
            },
        )
    }

    /**
     * The end offset is exclusive, and the covered text is stored alongside both offsets.
     */
    private fun encodeSpan(span: HealthSourceSpan) = JSONObject()
        .put("start", span.start).put("endExclusive", span.endExclusive).put("text", span.text)

    private fun decodeSpan(json: JSONObject) = HealthSourceSpan(
        json.getInt("start"), json.getInt("endExclusive"), json.getString("text")
    )

    /**
     * JSONObject.isNull is true both for a missing key and for JSONObject.NULL, so either decodes
     * to null; any other value is read with getString.
     */
    private fun JSONObject.optionalString(name: String): String? =
        if (isNull(name)) null else getString(name)

    /**
     * Same missing-or-NULL rule as optionalString, for nullable epoch-millisecond values.
     */
    private fun JSONObject.optionalLong(name: String): Long? =
        if (isNull(name)) null else getLong(name)

    /**
     * Unlike the optional readers, this requires the key to be present and throws JSONException
     * when it is not; an empty array gives an empty list.
     */
    private fun JSONObject.stringArray(name: String): List<String> {
        val array = getJSONArray(name)
        return List(array.length()) { index -> array.getString(index) }
    }
}
