/*
 * Saves a QuickProfile in a private SharedPreferences file as enum names and string sets, and
 * rebuilds it on load. load returns null when the goal or experience is missing or matches no enum
 * entry. It drops unknown equipment and day names, and falls back to today's weekday only when no
 * day set was saved. save normalizes equipment and custom names before writing, and clear removes
 * every key in the file.
 */
package com.torvalia.app.data

import android.content.Context
import android.content.SharedPreferences
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.QuickProfile
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.normalizeCustomEquipmentNames
import com.torvalia.app.model.normalizedEquipment
import java.util.Calendar

class QuickProfileStore(
    context: Context,
) {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        PREFERENCES_NAME,
        Context.MODE_PRIVATE,
    )

    fun load(): QuickProfile? {
        // Entries are matched by their exact name string, so renaming an enum entry makes older
        // saved values unreadable.
        val goal = preferences.getString(KEY_GOAL, null)
            ?.let { name -> FitnessGoal.entries.firstOrNull { it.name == name } }
            ?: return null
        val experience = preferences.getString(KEY_EXPERIENCE, null)
            ?.let { name -> TrainingExperience.entries.firstOrNull { it.name == name } }
            ?: return null
        // Unknown equipment names are skipped, not treated as errors, so one stale entry does not
        // discard the whole profile.
        val equipment = preferences.getStringSet(KEY_EQUIPMENT, null)
            .orEmpty()
            .mapNotNull { name -> AvailableEquipment.entries.firstOrNull { it.name == name } }
            .toSet()
            .normalizedEquipment()
        // Only a missing key falls back to today; a saved set whose names all fail to match gives
        // an empty set.
        val days = preferences.getStringSet(KEY_TRAINING_DAYS, null)
            ?.mapNotNull { name -> WorkoutDay.entries.firstOrNull { it.name == name } }
            ?.toSet()
            ?: setOf(currentWorkoutDay())
        val customEquipment = normalizeCustomEquipmentNames(
            preferences.getStringSet(KEY_CUSTOM_EQUIPMENT, null).orEmpty()
        )
        // Any exception while building QuickProfile gives null, the same result as missing data.
        return runCatching {
            QuickProfile(
                goal = goal,
                experience = experience,
                trainingDays = days,
                equipment = equipment,
                customEquipment = customEquipment,
            )
        }.getOrNull()
    }

    fun save(profile: QuickProfile) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following load already sees the new values.
        preferences.edit()
            .putString(KEY_GOAL, profile.goal.name)
            .putString(KEY_EXPERIENCE, profile.experience.name)
            .putStringSet(KEY_TRAINING_DAYS, profile.trainingDays.map { it.name }.toSet())
            .putStringSet(
                KEY_EQUIPMENT,
                profile.equipment.normalizedEquipment().map { it.name }.toSet(),
            )
            .putStringSet(
                KEY_CUSTOM_EQUIPMENT,
                normalizeCustomEquipmentNames(profile.customEquipment).toSet(),
            )
            .apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "pose_gym_quick_profile"
        const val KEY_GOAL = "goal"
        const val KEY_EXPERIENCE = "experience"
        const val KEY_TRAINING_DAYS = "training_days"
        const val KEY_EQUIPMENT = "equipment"
        const val KEY_CUSTOM_EQUIPMENT = "custom_equipment"

        fun currentWorkoutDay(): WorkoutDay {
            val calendarIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            // Calendar counts Sunday as 1 and Monday as 2. Adding the entry count keeps the value
            // non-negative. With seven entries, Sunday gives (1 - 2 + 7) % 7 = 6 and Monday gives
            // 0, so index 0 is Monday.
            val index = (calendarIndex - Calendar.MONDAY + WorkoutDay.entries.size) %
                WorkoutDay.entries.size
            return WorkoutDay.entries[index]
        }
    }
}
