package com.torvalia.app.data

import android.content.Context
import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.CurrentTrainingStatus
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.ProfileGender
import com.torvalia.app.model.ProfileLimitation
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.normalizeCustomEquipmentNames
import com.torvalia.app.model.normalizedEquipment
import org.json.JSONArray
import org.json.JSONObject

class FitnessProfileStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun load(): FitnessProfile? {
        val encoded = preferences.getString(KEY_PROFILE, null) ?: return null
        // Corrupt or unparsable JSON yields null rather than an exception, so callers see the same
        // result as having no saved profile.
        return runCatching { decode(JSONObject(encoded)) }.getOrNull()
    }

    fun decodeRemote(json: JSONObject): FitnessProfile? = runCatching { decode(json) }.getOrNull()

    private fun decode(json: JSONObject): FitnessProfile? {
        // A missing version is read as the current one. Any version outside 1..SCHEMA_VERSION
        // makes the whole profile unreadable.
        val version = json.optInt(KEY_SCHEMA_VERSION, SCHEMA_VERSION)
        if (version !in 1..SCHEMA_VERSION) return null
        // Goal and experience are the only required fields. Every other field falls back to null
        // or empty when it is absent or unrecognized.
        val goal = json.optString(KEY_GOAL).enumValue<FitnessGoal>() ?: return null
        val experience = json.optString(KEY_EXPERIENCE).enumValue<TrainingExperience>() ?: return null
        // Status is matched case-insensitively on stableId, unlike the enum-name fields. An
        // unknown value leaves the status null.
        val status = CurrentTrainingStatus.entries.firstOrNull {
            it.stableId.equals(json.optString(KEY_CURRENT_TRAINING_STATUS), ignoreCase = true)
        }
        val days = json.optJSONArray(KEY_TRAINING_DAYS).toEnumSet<WorkoutDay>()
        val equipment = json.optJSONArray(KEY_EQUIPMENT).toEnumSet<AvailableEquipment>().normalizedEquipment()
        // Out-of-range numbers drop only that field: age outside 13..100, body fat outside 2..70
        // and sessions outside 10..240 minutes become null.
        return FitnessProfile(
            goal = goal,
            experience = experience,
            trainingDays = days,
            equipment = equipment,
            targetWeightKg = json.optionalFiniteDouble(KEY_TARGET_WEIGHT_KG),
            optionalLimitations = json.optString(KEY_LIMITATIONS).trim().ifEmpty { null },
            customEquipment = normalizeCustomEquipmentNames(json.optJSONArray(KEY_CUSTOM_EQUIPMENT).toStringList()),
            displayName = json.optString(KEY_DISPLAY_NAME).trim().ifEmpty { null },
            gender = json.optString(KEY_GENDER).enumValue<ProfileGender>(),
            heightCm = json.optionalFiniteDouble(KEY_HEIGHT_CM),
            weightKg = json.optionalFiniteDouble(KEY_WEIGHT_KG),
            ageYears = json.optionalInteger(KEY_AGE_YEARS)?.takeIf { it in 13..100 },
            bodyFatPercentage = json.optionalFiniteDouble(KEY_BODY_FAT_PERCENTAGE)?.takeIf { it in 2.0..70.0 },
            sessionDurationMinutes = json.optionalInteger(KEY_SESSION_DURATION_MINUTES)?.takeIf { it in 10..240 },
            secondaryGoal = json.optString(KEY_SECONDARY_GOAL).enumValue<FitnessGoal>(),
            structuredLimitations = json.optJSONArray(KEY_STRUCTURED_LIMITATIONS).toLimitationSet(),
            currentTrainingStatus = status,
        )
    }

    /**
     * Ranges are not checked on save, so an age of 120 is stored but reloads as null.
     */
    fun save(profile: FitnessProfile) {
        // A missing status is written as explicit JSON null, while other absent optional fields
        // are omitted entirely.
        val json = JSONObject()
            .put(KEY_SCHEMA_VERSION, SCHEMA_VERSION)
            .put(KEY_GOAL, profile.goal.name)
            .put(KEY_EXPERIENCE, profile.experience.name)
            .put(KEY_CURRENT_TRAINING_STATUS, profile.currentTrainingStatus?.stableId ?: JSONObject.NULL)
            .put(
                KEY_TRAINING_DAYS,
                JSONArray().also { array -> profile.trainingDays.forEach { array.put(it.name) } },
            )
            .put(
                KEY_EQUIPMENT,
                JSONArray().also { array -> profile.equipment.normalizedEquipment().forEach { array.put(it.name) } },
            )
            .put(
                KEY_CUSTOM_EQUIPMENT,
                JSONArray().also { array ->
                    normalizeCustomEquipmentNames(profile.customEquipment).forEach { array.put(it) }
                },
            )
        profile.targetWeightKg?.let { json.put(KEY_TARGET_WEIGHT_KG, it) }
        profile.optionalLimitations?.let { json.put(KEY_LIMITATIONS, it) }
        profile.displayName?.trim()?.ifEmpty { null }?.let { json.put(KEY_DISPLAY_NAME, it) }
        profile.gender?.let { json.put(KEY_GENDER, it.name) }
        profile.heightCm?.let { json.put(KEY_HEIGHT_CM, it) }
        profile.weightKg?.let { json.put(KEY_WEIGHT_KG, it) }
        profile.ageYears?.let { json.put(KEY_AGE_YEARS, it) }
        profile.bodyFatPercentage?.let { json.put(KEY_BODY_FAT_PERCENTAGE, it) }
        profile.sessionDurationMinutes?.let { json.put(KEY_SESSION_DURATION_MINUTES, it) }
        profile.secondaryGoal?.let { json.put(KEY_SECONDARY_GOAL, it.name) }
        json.put(
            KEY_STRUCTURED_LIMITATIONS,
            JSONArray().also { array -> profile.structuredLimitations.forEach { array.put(it.stableId) } },
        )
        // apply() updates the in-memory preferences immediately and writes to disk asynchronously.
        preferences.edit().putString(KEY_PROFILE, json.toString()).apply()
    }

    fun clear() {
        // Removes everything in this preferences file, not only the profile key.
        preferences.edit().clear().apply()
    }

    // Exact, case-sensitive match against the enum constant names.
    private inline fun <reified T : Enum<T>> String?.enumValue(): T? =
        enumValues<T>().firstOrNull { it.name == this }

    /**
     * Unknown names are skipped and duplicates collapse into one entry.
     */
    private inline fun <reified T : Enum<T>> JSONArray?.toEnumSet(): Set<T> = buildSet {
        if (this@toEnumSet == null) return@buildSet
        for (index in 0 until length()) this@toEnumSet.optString(index).enumValue<T>()?.let(::add)
    }

    private fun JSONArray?.toStringList(): List<String> = buildList {
        if (this@toStringList == null) return@buildList
        for (index in 0 until length()) add(optString(index))
    }

    /**
     * Non-numeric values read as NaN and, like infinities, come back as null.
     */
    private fun JSONObject.optionalFiniteDouble(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key, Double.NaN).takeIf(Double::isFinite)

    /**
     * Only JSON numbers count, so the string "30" gives null. Fractions truncate, so 30.9 becomes
     * 30.
     */
    private fun JSONObject.optionalInteger(key: String): Int? =
        if (!has(key) || isNull(key)) null else (opt(key) as? Number)?.toInt()

    /**
     * Limitations are matched case-insensitively on stableId. Unknown ids are dropped.
     */
    private fun JSONArray?.toLimitationSet(): Set<ProfileLimitation> = buildSet {
        if (this@toLimitationSet == null) return@buildSet
        for (index in 0 until length()) {
            ProfileLimitation.entries.firstOrNull {
                it.stableId.equals(this@toLimitationSet.optString(index), ignoreCase = true)
            }?.let(::add)
        }
    }

    private companion object {
        const val PREFERENCES_NAME = "pose_gym_fitness_profile"
        const val KEY_PROFILE = "profile"
        const val KEY_SCHEMA_VERSION = "schemaVersion"
        const val SCHEMA_VERSION = 5
        const val KEY_GOAL = "goal"
        const val KEY_EXPERIENCE = "experience"
        const val KEY_CURRENT_TRAINING_STATUS = "currentTrainingStatus"
        const val KEY_TRAINING_DAYS = "trainingDays"
        const val KEY_EQUIPMENT = "equipment"
        const val KEY_CUSTOM_EQUIPMENT = "customEquipment"
        const val KEY_TARGET_WEIGHT_KG = "targetWeightKg"
        const val KEY_LIMITATIONS = "optionalLimitations"
        const val KEY_DISPLAY_NAME = "displayName"
        const val KEY_GENDER = "gender"
        const val KEY_HEIGHT_CM = "heightCm"
        const val KEY_WEIGHT_KG = "weightKg"
        const val KEY_AGE_YEARS = "ageYears"
        const val KEY_BODY_FAT_PERCENTAGE = "bodyFatPercentage"
        const val KEY_SESSION_DURATION_MINUTES = "sessionDurationMinutes"
        const val KEY_SECONDARY_GOAL = "secondaryGoal"
        const val KEY_STRUCTURED_LIMITATIONS = "structuredLimitations"
    }
}
