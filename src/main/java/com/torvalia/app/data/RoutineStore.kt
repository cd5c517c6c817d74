/*
 * Persists the weekly workout program in SharedPreferences as JSON: a schema version plus a days
 * object keyed by each day's stableId, each holding an array of routine items. loadProgram prefers
 * the current key. Failing that, it moves a legacy single routine onto Monday and saves the result
 * under the current key. Decoding is tolerant: bad items are skipped, numbers are clamped to the
 * companion limits, and per-set targets are dropped when they don't fit. Encoding omits empty days
 * and absent optional fields, which decoding restores as empty or null.
 */
package com.torvalia.app.data

import android.content.Context
import android.content.SharedPreferences
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutGroupKind
import org.json.JSONArray
import org.json.JSONObject

class RoutineStore(context: Context) {
    private val preferences: SharedPreferences = context
        .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun loadProgram(): WeeklyProgram {
        // Any decodable program returns here, even one with every day empty. The code falls
        // through only when the key is missing, the JSON is invalid, the schema is out of range,
        // or the days object is absent.
        decodeProgram(preferences.getString(KEY_WEEKLY_PROGRAM, null))?.let { return it }

        val legacyRoutine = decodeRoutine(preferences.getString(KEY_LEGACY_ROUTINE, null))
        // With no legacy data, or legacy data that won't decode, nothing is written.
        if (legacyRoutine.isEmpty()) return WeeklyProgram()

        val migrated = WeeklyProgram().withRoutine(WorkoutDay.MONDAY, legacyRoutine)
        // Saving under the current key makes the next load take the first branch; nothing here
        // removes the legacy key.
        saveProgram(migrated)
        return migrated
    }

    fun saveProgram(program: WeeklyProgram) {
        // Writes asynchronously, so the returned true says nothing about success.
        saveProgram(program = program, persistImmediately = false)
    }

    /**
     * Persists the workout-program snapshot. With [persistImmediately] the
     * write is committed synchronously and its result is returned instead of
     * queueing an asynchronous write.
     */
    fun saveProgram(program: WeeklyProgram, persistImmediately: Boolean): Boolean {
        val days = JSONObject()
        WorkoutDay.entries.forEach { day ->
            val routine = program.routineFor(day)
            // Empty days are left out; decodeProgram turns absent days back into empty routines.
            if (routine.isNotEmpty()) {
                days.put(day.stableId, encodeRoutine(routine))
            }
        }
        val serialized = JSONObject()
            .put(KEY_SCHEMA_VERSION, SCHEMA_VERSION)
            .put(KEY_DAYS, days)
        val editor = preferences.edit()
            .putString(KEY_WEEKLY_PROGRAM, serialized.toString())
        // commit reports whether the write succeeded, whereas apply gives no result, so true is
        // returned.
        return if (persistImmediately) {
            editor.commit()
        } else {
            editor.apply()
            true
        }
    }

    fun clear() {
        // Removes every key in this preferences file, the legacy routine included.
        preferences.edit().clear().apply()
    }

    private fun decodeProgram(raw: String?): WeeklyProgram? {
        if (raw == null) return null
        // Any JSON parsing exception turns into null.
        return runCatching {
            val json = JSONObject(raw)
            val schema = json.optInt(KEY_SCHEMA_VERSION)
            // Accepts schemas 2 through 6. A missing schemaVersion reads as 0 and is rejected,
            // which sends loadProgram to the legacy path.
            if (schema !in 2..SCHEMA_VERSION) return@runCatching null
            val days = json.optJSONObject(KEY_DAYS) ?: return@runCatching null
            // The fold sets every day, so a day missing from the JSON gets an empty routine.
            WorkoutDay.entries.fold(WeeklyProgram()) { program, day ->
                val routine = days.optJSONArray(day.stableId)?.let(::decodeRoutine).orEmpty()
                program.withRoutine(day, routine)
            }
        }.getOrNull()
    }

    private fun decodeRoutine(raw: String?): List<RoutineItem> = runCatching {
        // Null input or a malformed array both give an empty list.
        decodeRoutine(JSONArray(raw ?: return@runCatching emptyList()))
    }.getOrDefault(emptyList())

    private fun decodeRoutine(array: JSONArray): List<RoutineItem> = buildList {
        for (index in 0 until array.length()) {
            // Non-object entries and unknown exercise ids are skipped silently.
            val item = array.optJSONObject(index) ?: continue
            val exercise = ExerciseType.fromId(item.optString("exercise")) ?: continue
            val id = item.optString("").takeIf { it.isNotBlank() } ?: continue
            // Titles are trimmed and capped at 80 characters, and a blank title becomes null.
            val customTitle = item.optString("customTitle")
                .trim()
                .take(80)
                .ifEmpty { null }
            // A custom exercise without a title is dropped.
            if (exercise == ExerciseType.CUSTOM && customTitle == null) continue
            val groupId = item.optString("groupId").trim().take(80).ifEmpty { null }
            val requestedKind = WorkoutGroupKind.fromId(item.optString("groupKind"))
            // A group kind counts only with a groupId; with a groupId and an unknown kind, it
            // falls back to NONE.
            val groupKind = if (groupId != null) {
                requestedKind ?: WorkoutGroupKind.NONE
            } else {
                WorkoutGroupKind.NONE
            }
            // Sets are decoded first because both target lists must match this count. A missing
            // value gives 1, 0 becomes 1, and 25 becomes 20.
            val sets = item.optInt("sets", MIN_SETS).coerceIn(MIN_SETS, MAX_SETS)
            add(
                RoutineItem(
                    id = id,
                    exercise = exercise,
                    reps = item.optInt("reps", MIN_REPS).coerceIn(MIN_REPS, MAX_REPS),
                    sets = sets,
                    customTitle = customTitle,
                    groupId = groupId,
                    groupKind = groupKind,
                    transitionRestSeconds = item.optInt(
                        "transitionRestSeconds",
                        groupKind.defaultTransitionRestSeconds,
                    ).coerceIn(0, MAX_GROUP_TRANSITION_SECONDS),
                    roundRestSeconds = item.optInt(
                        "roundRestSeconds",
                        groupKind.defaultRoundRestSeconds,
                    ).coerceIn(0, MAX_GROUP_ROUND_SECONDS),
                    repTargets = decodeRepTargets(item, sets),
                    weightTargetsKg = decodeWeightTargets(item, sets),
                ),
            )
        }
    }

    /**
     * Rest values are clamped again on write, so saved data stays inside the ranges that decoding
     * enforces.
     */
    private fun encodeRoutine(routine: List<RoutineItem>): JSONArray = JSONArray().also { array ->
        routine.forEach { item ->
            array.put(
                JSONObject()
                    .put("", item.id)
                    .put("exercise", item.exercise.stableId)
                    .also { json ->
                        item.customTitle?.let { json.put("customTitle", it) }
                        item.groupId?.let { json.put("groupId", it) }
                    }
                    .put("groupKind", item.groupKind.stableId)
                    .put(
                        "transitionRestSeconds",
                        item.transitionRestSeconds.coerceIn(
                            0,
                            MAX_GROUP_TRANSITION_SECONDS,
                        ),
                    )
                    .put(
                        "roundRestSeconds",
                        item.roundRestSeconds.coerceIn(0, MAX_GROUP_ROUND_SECONDS),
                    )
                    .put("reps", item.reps)
                    .put("sets", item.sets)
                    .also { json ->
                        if (item.repTargets.isNotEmpty()) {
                            // Written only when the item has rep targets; the array itself comes
                            // from setRepTargets.
                            json.put("repTargets", JSONArray(item.setRepTargets))
                        }
                        if (item.weightTargetsKg.isNotEmpty()) {
                            json.put(
                                "weightTargetsKg",
                                JSONArray().also { weights ->
                                    item.setWeightTargetsKg.forEach { weight ->
                                        weights.put(weight ?: JSONObject.NULL)
                                    }
                                },
                            )
                        }
                    },
            )
        }
    }

    private fun decodeRepTargets(item: JSONObject, sets: Int): List<Int> {
        val array = item.optJSONArray("repTargets") ?: return emptyList()
        // A length mismatch discards all targets. For example, 3 sets with 4 targets gives an
        // empty list.
        if (array.length() != sets) return emptyList()
        // A missing or non-numeric entry reads as -1 and fails the range check, so one bad value
        // drops the whole list.
        return List(array.length()) { array.optInt(it, -1) }
            .takeIf { targets -> targets.all { it in MIN_REPS..MAX_REPS } }
            .orEmpty()
    }

    private fun decodeWeightTargets(item: JSONObject, sets: Int): List<Double?> {
        val array = item.optJSONArray("weightTargetsKg") ?: return emptyList()
        if (array.length() != sets) return emptyList()
        // Explicit JSON nulls stay null, meaning that set has no weight target.
        val values = List(array.length()) { index ->
            if (array.isNull(index)) {
                null
            } else {
                array.optDouble(index, Double.NaN)
                    .takeIf { it.isFinite() && it in 0.0..1_000.0 }
            }
        }
        // Missing or invalid weights stay as null entries for their sets.
        return values
            .takeIf { targets -> targets.all { it == null || (it.isFinite() && it in 0.0..1_000.0) } }
            .orEmpty()
    }

    /**
     * The public set, rep and rest limits are the bounds that decoding clamps to.
     */
    companion object {
        private const val PREFERENCES_NAME = "pose_gym_routine"
        private const val KEY_LEGACY_ROUTINE = "routine"
        /**
         * This key is separate from the legacy key, so migration can tell the two formats apart.
         */
        private const val KEY_WEEKLY_PROGRAM = "weekly_program_v2"
        private const val KEY_SCHEMA_VERSION = "schemaVersion"
        private const val KEY_DAYS = "days"
        /**
         * Stamped on every save and used as the upper bound when loading.
         */
        private const val SCHEMA_VERSION = 6
        const val MIN_SETS = 1
        const val MAX_SETS = 20
        const val MIN_REPS = 1
        const val MAX_REPS = 100
        const val MAX_GROUP_TRANSITION_SECONDS = 120
        const val MAX_GROUP_ROUND_SECONDS = 600
    }
}
