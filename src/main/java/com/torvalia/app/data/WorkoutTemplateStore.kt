/*
 * Stores user workout templates as one JSON document in private SharedPreferences, holding a
 * schema version and an items array. save encodes each template and its routine items, capping
 * counts, name lengths and rest times. load decodes the document leniently: a bad routine item,
 * unknown day or invalid target list is dropped or emptied rather than failing the whole load. Any
 * parse failure yields an empty list.
 */
package com.torvalia.app.data

import android.content.Context
import android.content.SharedPreferences

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutGroupKind
import com.torvalia.app.model.WorkoutTemplate

import org.json.JSONArray
import org.json.JSONObject

/** Устойчивое JSON-хранение пользовательских тренировочных шаблонов без Room/зависимостей. */
class WorkoutTemplateStore(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Any exception while parsing, including malformed JSON, turns into an empty list instead of
     * propagating.
     */
    fun load(): List<WorkoutTemplate> = runCatching {
        val rawJson = preferences.getString(KEY_TEMPLATES, null) ?: return@runCatching emptyList()
        val items = JSONObject(rawJson).optJSONArray(KEY_ITEMS) ?: return@runCatching emptyList()
        // Entries that are not objects or that decodeTemplate rejects are skipped, so the result
        // can be shorter than the stored array.
        buildList { for (index in 0 until items.length()) decodeTemplate(items.optJSONObject(index))?.let(::add) }
    }.getOrDefault(emptyList())

    fun save(templates: List<WorkoutTemplate>) {
        val items = JSONArray()
        // Only the first 50 templates are written, and any beyond that are silently lost on the
        // next load.
        templates.take(MAX_TEMPLATES).forEach { items.put(encodeTemplate(it)) }
        preferences.edit()
            .putString(KEY_TEMPLATES, JSONObject().put(KEY_SCHEMA_VERSION, SCHEMA_VERSION).put(KEY_ITEMS, items).toString())
            .apply()
    }

    /**
     * Wipes every key in this preferences file, not just the templates entry.
     */
    fun clear() { preferences.edit().clear().apply() }

    private fun decodeTemplate(json: JSONObject?): WorkoutTemplate? {
        if (json == null) return null
        // A template is rejected if its id is blank or its name is empty after trimming; longer
        // names are cut to 80 characters.
        val id = json.optString(KEY_ID).takeIf { it.isNotBlank() } ?: return null
        val name = json.optString(KEY_NAME).trim().take(MAX_NAME_LENGTH).takeIf { it.isNotEmpty() } ?: return null
        val routine = json.optJSONArray(KEY_ROUTINE)?.decodeRoutine().orEmpty()
        // A template whose routine items were all rejected is dropped entirely.
        if (routine.isEmpty()) return null
        val scheduledDays = buildSet {
            val array = json.optJSONArray(KEY_SCHEDULED_DAYS)
            // Unknown day ids are skipped, and the set removes duplicate days.
            if (array != null) for (index in 0 until array.length()) array.optString(index).let(WorkoutDay::fromId)?.let(::add)
        }
        // A missing or non-positive creation time is replaced by the current time, so such a
        // template gets a new timestamp on every load.
        return WorkoutTemplate(id, name, routine, scheduledDays, json.optLong(KEY_CREATED_AT, 0L).takeIf { it > 0L } ?: System.currentTimeMillis())
    }

    private fun encodeTemplate(template: WorkoutTemplate): JSONObject {
        val scheduledDays = JSONArray()
        template.scheduledDays.forEach { scheduledDays.put(it.stableId) }
        val routine = JSONArray()
        // The routine is capped at 30 items when writing; decoding applies no such cap.
        template.routine.take(MAX_ROUTINE_ITEMS).forEach { routine.put(encodeRoutineItem(it)) }
        return JSONObject()
            .put(KEY_ID, template.id)
            .put(KEY_NAME, template.name.trim().take(MAX_NAME_LENGTH))
            .put(KEY_CREATED_AT, template.createdAtEpochMs)
            .put(KEY_SCHEDULED_DAYS, scheduledDays)
            .put(KEY_ROUTINE, routine)
    }

    /**
     * put with a null groupId or customTitle removes that key, so decoding reads an empty string
     * and treats the value as absent. Rep and weight targets are written only when the item has
     * any.
     */
    private fun encodeRoutineItem(item: RoutineItem): JSONObject = JSONObject()
        .put(KEY_ID, item.id)
        .put(KEY_EXERCISE, item.exercise.stableId)
        .put(KEY_REPS, item.reps)
        .put(KEY_SETS, item.sets)
        .also { json -> if (item.repTargets.isNotEmpty()) json.put(KEY_REP_TARGETS, JSONArray(item.setRepTargets)) }
        .also { json -> if (item.weightTargetsKg.isNotEmpty()) json.put(KEY_WEIGHT_TARGETS_KG, JSONArray().apply { item.setWeightTargetsKg.forEach { put(it ?: JSONObject.NULL) } }) }
        .put(KEY_GROUP_KIND, item.groupKind.stableId)
        .put(KEY_TRANSITION_REST_SECONDS, item.transitionRestSeconds.coerceIn(0, 120))
        .put(KEY_ROUND_REST_SECONDS, item.roundRestSeconds.coerceIn(0, 600))
        .put(KEY_GROUP_ID, item.groupId)
        .put(KEY_CUSTOM_TITLE, item.customTitle?.take(MAX_NAME_LENGTH))

    /**
     * Invalid items are skipped one by one with continue, so one bad entry does not discard its
     * template.
     */
    private fun JSONArray.decodeRoutine(): List<RoutineItem> = buildList {
        for (index in 0 until length()) {
            val json = optJSONObject(index) ?: continue
            val exercise = ExerciseType.fromId(json.optString(KEY_EXERCISE)) ?: continue
            val id = json.optString(KEY_ID).takeIf { it.isNotBlank() } ?: continue
            val title = json.optString(KEY_CUSTOM_TITLE).trim().take(MAX_NAME_LENGTH).takeIf { it.isNotEmpty() }
            // A CUSTOM exercise is only kept if it has a non-empty title.
            if (exercise == ExerciseType.CUSTOM && title == null) continue
            val groupId = json.optString(KEY_GROUP_ID).trim().take(MAX_NAME_LENGTH).takeIf { it.isNotEmpty() }
            // The group kind is forced to NONE without a groupId, and an unknown kind id also
            // falls back to NONE.
            val groupKind = if (groupId == null) WorkoutGroupKind.NONE else WorkoutGroupKind.fromId(json.optString(KEY_GROUP_KIND)) ?: WorkoutGroupKind.NONE
            // Stored sets are clamped to 1..20; for example, 25 becomes 20, and a 25-entry target
            // array then fails the length check and is emptied.
            val sets = json.optInt(KEY_SETS, 1).coerceIn(1, 20)
            // Missing rest times take the group kind's defaults, and stored ones are clamped to
            // the same bounds used when writing.
            add(RoutineItem(id, exercise, json.optInt(KEY_REPS, 1).coerceIn(1, 100), sets, title, groupId, groupKind, json.optInt(KEY_TRANSITION_REST_SECONDS, groupKind.defaultTransitionRestSeconds).coerceIn(0, 120), json.optInt(KEY_ROUND_REST_SECONDS, groupKind.defaultRoundRestSeconds).coerceIn(0, 600), decodeRepTargets(json, sets), decodeWeightTargets(json, sets)))
        }
    }

    private fun decodeRepTargets(item: JSONObject, sets: Int): List<Int> {
        val array = item.optJSONArray(KEY_REP_TARGETS) ?: return emptyList()
        // Targets must have exactly one entry per set, otherwise none are kept.
        if (array.length() != sets) return emptyList()
        // One missing or out-of-range value empties the whole list; for example, [10, 0, 12] gives
        // an empty list.
        return List(array.length()) { array.optInt(it, -1) }.takeIf { targets -> targets.all { it in 1..100 } }.orEmpty()
    }

    private fun decodeWeightTargets(item: JSONObject, sets: Int): List<Double?> {
        val array = item.optJSONArray(KEY_WEIGHT_TARGETS_KG) ?: return emptyList()
        if (array.length() != sets) return emptyList()
        // A JSON null stays null for that set; a non-numeric or out-of-range value also becomes
        // null instead of emptying the list.
        return List(array.length()) { index ->
            if (array.isNull(index)) null else array.optDouble(index, Double.NaN).takeIf { it.isFinite() && it in 0.0..1_000.0 }
        }.takeIf { targets -> targets.all { it == null || (it.isFinite() && it in 0.0..1_000.0) } }.orEmpty()
    }

    private companion object {
        /**
         * These limits are applied when writing, and the name limit is applied again when reading.
         */
        const val MAX_TEMPLATES = 50
        const val MAX_ROUTINE_ITEMS = 30
        const val MAX_NAME_LENGTH = 80

        const val PREFERENCES_NAME = "pose_gym_workout_templates"
        const val SCHEMA_VERSION = 2
        const val KEY_TEMPLATES = "templates_v1"
        const val KEY_SCHEMA_VERSION = "schemaVersion"
        const val KEY_ITEMS = "items"
        const val KEY_ID = "id"
        const val KEY_NAME = "name"
        const val KEY_CREATED_AT = "createdAtEpochMs"
        const val KEY_SCHEDULED_DAYS = "scheduledDays"
        const val KEY_ROUTINE = "routine"
        const val KEY_EXERCISE = "exercise"
        const val KEY_REPS = "reps"
        const val KEY_SETS = "sets"
        const val KEY_CUSTOM_TITLE = "customTitle"
        const val KEY_GROUP_ID = "groupId"
        const val KEY_GROUP_KIND = "groupKind"
        const val KEY_TRANSITION_REST_SECONDS = "transitionRestSeconds"
        const val KEY_ROUND_REST_SECONDS = "roundRestSeconds"
        const val KEY_REP_TARGETS = "repTargets"
        const val KEY_WEIGHT_TARGETS_KG = "weightTargetsKg"
    }
}
