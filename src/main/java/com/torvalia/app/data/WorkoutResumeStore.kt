/*
 * Keeps at most one WorkoutResumeDraft as a single JSON string under one key in private
 * SharedPreferences. Each save overwrites the previous draft, load rebuilds it, and clear removes
 * only that key. load returns null when nothing is stored or the JSON cannot be parsed. It also
 * returns null when the day id is unknown, when any index or count is missing or negative, or when
 * the start time is not positive.
 */
package com.torvalia.app.data

import android.content.Context
import android.content.SharedPreferences

import com.torvalia.app.model.WorkoutDay

import org.json.JSONObject

class WorkoutResumeStore(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun load(): WorkoutResumeDraft? = runCatching {
        val json = preferences.getString(KEY_DRAFT, null) ?: return@runCatching null
        val root = JSONObject(json)
        // Each missing field falls back to an invalid default (-1, or 0 for the start time) so
        // that takeIf rejects it; for example, a draft with no setIndex reads -1 and the whole
        // load returns null.
        WorkoutResumeDraft(
            workoutDay = WorkoutDay.fromId(root.optString(KEY_DAY)) ?: return@runCatching null,
            itemIndex = root.optInt(KEY_ITEM_INDEX, -1).takeIf { it >= 0 } ?: return@runCatching null,
            setIndex = root.optInt(KEY_SET_INDEX, -1).takeIf { it >= 0 } ?: return@runCatching null,
            repsCompleted = root.optInt(KEY_REPS_COMPLETED, -1)
                .takeIf { it >= 0 } ?: return@runCatching null,
            totalCompletedReps = root.optInt(KEY_TOTAL_REPS, -1)
                .takeIf { it >= 0 } ?: return@runCatching null,
            startedAtEpochMs = root.optLong(KEY_STARTED_AT, 0L)
                .takeIf { it > 0L } ?: return@runCatching null,
        )
    }.getOrNull()

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * load right after save already sees the new draft.
     */
    fun save(draft: WorkoutResumeDraft) {
        preferences.edit()
            .putString(
                KEY_DRAFT,
                JSONObject()
                    .put(KEY_DAY, draft.workoutDay.stableId)
                    .put(KEY_ITEM_INDEX, draft.itemIndex)
                    .put(KEY_SET_INDEX, draft.setIndex)
                    .put(KEY_REPS_COMPLETED, draft.repsCompleted)
                    .put(KEY_TOTAL_REPS, draft.totalCompletedReps)
                    .put(KEY_STARTED_AT, draft.startedAtEpochMs)
                    .toString(),
            )
            .apply()
    }

    fun clear() {
        preferences.edit().remove(KEY_DRAFT).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "pose_gym_workout_resume"
        const val KEY_DRAFT = "draft_v1"
        const val KEY_DAY = "day"
        const val KEY_ITEM_INDEX = "itemIndex"
        const val KEY_SET_INDEX = "setIndex"
        const val KEY_REPS_COMPLETED = "repsCompleted"
        const val KEY_TOTAL_REPS = "totalCompletedReps"
        const val KEY_STARTED_AT = "startedAtEpochMs"
    }
}
