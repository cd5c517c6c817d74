/*
 * Stores the app's settings in one private SharedPreferences file, with one key per AppSettings
 * field. load builds a full AppSettings from the stored values. Missing keys, and enum names that
 * match no current entry, fall back to fixed defaults, and numbers are clamped into range. save
 * writes back every field that load reads, in a single asynchronous edit, while the two plan offer
 * states can also be committed synchronously on their own. Disabled form rules and completed
 * tutorial ids sit under separate keys outside AppSettings, each with its own load and save pair.
 * Two top-level functions copy a language's locale into the process defaults.
 */
package com.torvalia.app.data

import android.content.Context
import com.torvalia.app.domain.FormRule
import com.torvalia.app.model.ExerciseType
import android.os.LocaleList
import java.util.Locale

/**
 * Keeps no cached copy of the settings, so each load and isAiTelemetryEnabled call reads the
 * current preference values, including edits from an apply() that has not yet reached disk.
 */
class AppSettingsStore(context: Context) {
    /**
     * Every key, including the per-exercise form rule keys and the tutorial ids, lives in this one
     * file, so clear() wipes all of them together.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Each enum is stored by its name and matched back with entries.find. A stored name that
     * matches no entry, for example one left behind by a removed theme, gives the same default as
     * a missing key.
     */
    fun load(): AppSettings {
        // PERSIAN is used both when the key is absent and when the stored name matches no
        // AppLanguage entry.
        val language = preferences.getString(KEY_LANGUAGE, AppLanguage.PERSIAN.name)
            ?.let { stored -> AppLanguage.entries.find { it.name == stored } }
            ?: AppLanguage.PERSIAN
        // Read before the AppSettings call because the fallback for the Health Connect feature set
        // depends on this flag.
        val healthConnectEnabled = preferences.getBoolean(KEY_HEALTH_CONNECT_ENABLED, false)
        // Stored feature ids are kept only if HealthConnectManager.FEATURE_IDS still lists them.
        // If every stored id is dropped, the set is empty and the fallback below decides the
        // result.
        val storedFeatures = preferences.getStringSet(KEY_HEALTH_CONNECT_ENABLED_FEATURES, emptySet())
            ?.filter { it in HealthConnectManager.FEATURE_IDS }
            ?.toSet()
            ?: emptySet()
        // Ints are clamped on the way in: a stored food learning position of -3 reads as 0, a
        // reminder hour of 27 as 23, and a minute of 75 as 59. Cloud sync categories start from
        // DEFAULT_IDS only when the key is missing. A stored empty set stays empty, and names
        // rejected by CloudSyncCategory.valid are dropped.
        return AppSettings(
            welcomeCompleted = preferences.getBoolean(KEY_WELCOME_COMPLETED, false),
            accountChoiceCompleted = preferences.getBoolean(KEY_ACCOUNT_CHOICE_COMPLETED, false),
            quickProfileCompleted = preferences.getBoolean(KEY_QUICK_PROFILE_COMPLETED, false),
            profileOnboardingCompleted = preferences.getBoolean(KEY_PROFILE_ONBOARDING_COMPLETED, false),
            firstRunPlanCompleted = preferences.getBoolean(KEY_FIRST_RUN_PLAN_COMPLETED, false),
            firstRunFoodPlanCompleted = preferences.getBoolean(KEY_FIRST_RUN_FOOD_PLAN_COMPLETED, false),
            workoutPlanOfferState = loadPlanOfferState(
                key = KEY_WORKOUT_PLAN_OFFER_STATE,
                legacyCompletedKey = KEY_FIRST_RUN_PLAN_COMPLETED,
            ),
            foodPlanOfferState = loadPlanOfferState(
                key = KEY_FOOD_PLAN_OFFER_STATE,
                legacyCompletedKey = KEY_FIRST_RUN_FOOD_PLAN_COMPLETED,
            ),
            firstRunLearnCompleted = preferences.getBoolean(KEY_FIRST_RUN_LEARN_COMPLETED, false),
            foodLearningPosition = preferences.getInt(KEY_FOOD_LEARNING_POSITION, 0).coerceAtLeast(0),
            language = language,
            themeMode = preferences.getString(KEY_THEME_MODE, AppThemeMode.LIGHT.name)
                ?.let { stored -> AppThemeMode.entries.find { it.name == stored } }
                ?: AppThemeMode.LIGHT,
            colorTheme = preferences.getString(KEY_COLOR_THEME, AppColorTheme.LIME.name)
                ?.let { stored -> AppColorTheme.entries.find { it.name == stored } }
                ?: AppColorTheme.LIME,
            textScale = preferences.getString(KEY_TEXT_SCALE, AppTextScale.NORMAL.name)
                ?.let { stored -> AppTextScale.entries.find { it.name == stored } }
                ?: AppTextScale.NORMAL,
            highContrastVisuals = preferences.getBoolean(KEY_HIGH_CONTRAST_VISUALS, false),
            voiceGuidanceEnabled = preferences.getBoolean(KEY_VOICE_GUIDANCE_ENABLED, true),
            easyPracticeFlowEnabled = preferences.getBoolean(KEY_EASY_PRACTICE_FLOW_ENABLED, true),
            defaultCameraPreference = preferences.getString(KEY_DEFAULT_CAMERA, CameraPreference.FRONT.name)
                ?.let { stored -> CameraPreference.entries.find { it.name == stored } }
                ?: CameraPreference.FRONT,
            keepScreenAwakeDuringWorkout = preferences.getBoolean(KEY_KEEP_SCREEN_AWAKE, true),
            speechSpeed = preferences.getString(KEY_SPEECH_SPEED, SpeechSpeed.NORMAL.name)
                ?.let { stored -> SpeechSpeed.entries.find { it.name == stored } }
                ?: SpeechSpeed.NORMAL,
            mediaPipePoseModel = preferences.getString(KEY_MEDIAPIPE_POSE_MODEL, MediaPipePoseModel.FULL.name)
                ?.let { stored -> MediaPipePoseModel.entries.find { it.name == stored } }
                ?: MediaPipePoseModel.FULL,
            mediaPipeFps = preferences.getString(KEY_MEDIAPIPE_FPS, MediaPipeFps.FPS_30.name)
                ?.let { stored -> MediaPipeFps.entries.find { it.name == stored } }
                ?: MediaPipeFps.FPS_30,
            wifiOnlyForAiAudio = preferences.getBoolean(KEY_WIFI_ONLY_AI_AUDIO, true),
            aiFeaturesEnabled = preferences.getBoolean(KEY_AI_FEATURES_ENABLED, true),
            offlineAiEnabled = preferences.getBoolean(KEY_OFFLINE_AI_ENABLED, true),
            showAssistantSpecialistActivity = preferences.getBoolean(KEY_SHOW_ASSISTANT_SPECIALIST_ACTIVITY, false),
            assistantProModeEnabled = preferences.getBoolean(KEY_ASSISTANT_PRO_MODE_ENABLED, false),
            aiTelemetryEnabled = preferences.getBoolean(KEY_AI_TELEMETRY_ENABLED, false),
            cloudSyncEnabled = preferences.getBoolean(KEY_CLOUD_SYNC_ENABLED, false),
            cloudSyncCategories = preferences.getStringSet(
                KEY_CLOUD_SYNC_CATEGORIES,
                CloudSyncCategory.DEFAULT_IDS,
            )
                ?.filter { CloudSyncCategory.valid(it) }
                ?.toSet()
                ?: emptySet(),
            healthConnectEnabled = healthConnectEnabled,
            // Enabled without any stored features falls back to the default feature set.
            healthConnectEnabledFeatures = when {
                // Stored features win even when Health Connect is disabled, so a disabled flag
                // with a non-empty stored set still returns that set.
                storedFeatures.isNotEmpty() -> storedFeatures
                // This fallback set is not checked against FEATURE_IDS. It stays in memory only
                // until a save writes healthConnectEnabledFeatures back as given.
                healthConnectEnabled -> setOf("steps", "distance", "active_calories", "exercise")
                else -> emptySet()
            },
            quickStartCameraChecked = preferences.getBoolean(KEY_QUICK_START_CAMERA_CHECKED, false),
            quickStartSoundChecked = preferences.getBoolean(KEY_QUICK_START_SOUND_CHECKED, false),
            workoutRemindersEnabled = preferences.getBoolean(KEY_WORKOUT_REMINDERS_ENABLED, false),
            workoutReminderHour = preferences.getInt(KEY_WORKOUT_REMINDER_HOUR, 18).coerceIn(0, 23),
            workoutReminderMinute = preferences.getInt(KEY_WORKOUT_REMINDER_MINUTE, 0).coerceIn(0, 59),
            restDayRemindersEnabled = preferences.getBoolean(KEY_REST_DAY_REMINDERS_ENABLED, false),
            restDayReminderHour = preferences.getInt(KEY_REST_DAY_REMINDER_HOUR, 10).coerceIn(0, 23),
            restDayReminderMinute = preferences.getInt(KEY_REST_DAY_REMINDER_MINUTE, 0).coerceIn(0, 59),
            medicationRemindersEnabled = preferences.getBoolean(KEY_MEDICATION_REMINDERS_ENABLED, false),
        )
    }

    /**
     * One editor carries every key, and apply() updates the in-memory values at once while the
     * disk write happens in the background. Ints are clamped and cloud sync categories filtered
     * here too, so out-of-range or invalid values are never persisted. Health Connect features are
     * written unfiltered and filtered only when loaded. The legacy completed flags are still
     * written alongside the offer states.
     */
    fun save(settings: AppSettings) {
        preferences.edit()
            .putBoolean(KEY_WELCOME_COMPLETED, settings.welcomeCompleted)
            .putBoolean(KEY_ACCOUNT_CHOICE_COMPLETED, settings.accountChoiceCompleted)
            .putBoolean(KEY_QUICK_PROFILE_COMPLETED, settings.quickProfileCompleted)
            .putBoolean(KEY_PROFILE_ONBOARDING_COMPLETED, settings.profileOnboardingCompleted)
            .putBoolean(KEY_FIRST_RUN_PLAN_COMPLETED, settings.firstRunPlanCompleted)
            .putBoolean(KEY_FIRST_RUN_FOOD_PLAN_COMPLETED, settings.firstRunFoodPlanCompleted)
            .putString(KEY_WORKOUT_PLAN_OFFER_STATE, settings.workoutPlanOfferState.name)
            .putString(KEY_FOOD_PLAN_OFFER_STATE, settings.foodPlanOfferState.name)
            .putBoolean(KEY_FIRST_RUN_LEARN_COMPLETED, settings.firstRunLearnCompleted)
            .putInt(KEY_FOOD_LEARNING_POSITION, settings.foodLearningPosition.coerceAtLeast(0))
            .putString(KEY_LANGUAGE, settings.language.name)
            .putString(KEY_THEME_MODE, settings.themeMode.name)
            .putString(KEY_COLOR_THEME, settings.colorTheme.name)
            .putString(KEY_TEXT_SCALE, settings.textScale.name)
            .putBoolean(KEY_HIGH_CONTRAST_VISUALS, settings.highContrastVisuals)
            .putBoolean(KEY_VOICE_GUIDANCE_ENABLED, settings.voiceGuidanceEnabled)
            .putBoolean(KEY_EASY_PRACTICE_FLOW_ENABLED, settings.easyPracticeFlowEnabled)
            .putString(KEY_DEFAULT_CAMERA, settings.defaultCameraPreference.name)
            .putBoolean(KEY_KEEP_SCREEN_AWAKE, settings.keepScreenAwakeDuringWorkout)
            .putString(KEY_SPEECH_SPEED, settings.speechSpeed.name)
            .putString(KEY_MEDIAPIPE_POSE_MODEL, settings.mediaPipePoseModel.name)
            .putString(KEY_MEDIAPIPE_FPS, settings.mediaPipeFps.name)
            .putBoolean(KEY_WIFI_ONLY_AI_AUDIO, settings.wifiOnlyForAiAudio)
            .putBoolean(KEY_AI_FEATURES_ENABLED, settings.aiFeaturesEnabled)
            .putBoolean(KEY_OFFLINE_AI_ENABLED, settings.offlineAiEnabled)
            .putBoolean(KEY_SHOW_ASSISTANT_SPECIALIST_ACTIVITY, settings.showAssistantSpecialistActivity)
            .putBoolean(KEY_ASSISTANT_PRO_MODE_ENABLED, settings.assistantProModeEnabled)
            .putBoolean(KEY_AI_TELEMETRY_ENABLED, settings.aiTelemetryEnabled)
            .putBoolean(KEY_CLOUD_SYNC_ENABLED, settings.cloudSyncEnabled)
            .putStringSet(
                KEY_CLOUD_SYNC_CATEGORIES,
                settings.cloudSyncCategories.filter { CloudSyncCategory.valid(it) }.toSet(),
            )
            .putBoolean(KEY_HEALTH_CONNECT_ENABLED, settings.healthConnectEnabled)
            .putStringSet(KEY_HEALTH_CONNECT_ENABLED_FEATURES, settings.healthConnectEnabledFeatures)
            .putBoolean(KEY_QUICK_START_CAMERA_CHECKED, settings.quickStartCameraChecked)
            .putBoolean(KEY_QUICK_START_SOUND_CHECKED, settings.quickStartSoundChecked)
            .putBoolean(KEY_WORKOUT_REMINDERS_ENABLED, settings.workoutRemindersEnabled)
            .putInt(KEY_WORKOUT_REMINDER_HOUR, settings.workoutReminderHour.coerceIn(0, 23))
            .putInt(KEY_WORKOUT_REMINDER_MINUTE, settings.workoutReminderMinute.coerceIn(0, 59))
            .putBoolean(KEY_REST_DAY_REMINDERS_ENABLED, settings.restDayRemindersEnabled)
            .putInt(KEY_REST_DAY_REMINDER_HOUR, settings.restDayReminderHour.coerceIn(0, 23))
            .putInt(KEY_REST_DAY_REMINDER_MINUTE, settings.restDayReminderMinute.coerceIn(0, 59))
            .putBoolean(KEY_MEDICATION_REMINDERS_ENABLED, settings.medicationRemindersEnabled)
            .apply()
    }

    /**
     * commit() blocks until the write finishes and returns whether it reached storage. Only the
     * two offer state keys change, and every other field in settings is ignored. Once these keys
     * exist, loadPlanOfferState no longer consults the legacy completed flags.
     */
    fun savePlanOfferStateImmediately(settings: AppSettings): Boolean = preferences.edit()
        .putString(KEY_WORKOUT_PLAN_OFFER_STATE, settings.workoutPlanOfferState.name)
        .putString(KEY_FOOD_PLAN_OFFER_STATE, settings.foodPlanOfferState.name)
        .commit()

    // Without a stored state, the older completed flag decides between COMPLETED and PENDING.
    private fun loadPlanOfferState(key: String, legacyCompletedKey: String): PlanOfferState {
        // Null as the default separates an absent key from any stored value, which is how the
        // legacy fallback is triggered.
        val stored = preferences.getString(key, null)
        return when {
            // Any stored string takes precedence over the legacy flag, and interpreting it is left
            // entirely to PlanOfferState.fromStored.
            stored != null -> PlanOfferState.fromStored(stored)
            // For example, with no workout offer state stored and first_run_plan_completed set to
            // true, the workout offer loads as COMPLETED.
            preferences.getBoolean(legacyCompletedKey, false) -> PlanOfferState.COMPLETED
            else -> PlanOfferState.PENDING
        }
    }

    /**
     * Only exercises marked isLiveCounting are scanned, each under its own key built from the
     * prefix and its stableId. Stored names that match no FormRule entry are discarded.
     */
    fun loadDisabledFormRules(): Map<ExerciseType, Set<FormRule>> {
        return ExerciseType.entries
            .filter { it.isLiveCounting }
            .mapNotNull { exercise ->
                val rules = preferences
                    .getStringSet(KEY_DISABLED_FORM_RULES_PREFIX + exercise.stableId, emptySet())
                    .orEmpty()
                    .mapNotNull { stored -> FormRule.entries.find { it.name == stored } }
                    .toSet()
                // Exercises with no recognised disabled rules are left out, so every value in the
                // returned map is a non-empty set. A key holding only unknown rule names therefore
                // reads the same as no key at all.
                if (rules.isEmpty()) {
                    null
                } else {
                    exercise to rules
                }
            }
            .toMap()
    }

    /**
     * The whole set for this one exercise is replaced, and other exercises' keys stay untouched.
     */
    fun saveDisabledFormRules(exercise: ExerciseType, rules: Set<FormRule>) {
        val key = KEY_DISABLED_FORM_RULES_PREFIX + exercise.stableId
        preferences.edit()
            .apply {
                // An empty set removes the key instead of storing an empty set, so an empty save
                // reads back as no entry, just as load expects.
                if (rules.isEmpty()) {
                    remove(key)
                } else {
                    putStringSet(key, rules.map { it.name }.toSet())
                }
            }
            .apply()
    }

    /**
     * Only ids of 1 to 64 characters drawn from lowercase letters, digits, underscore and hyphen
     * survive. For example "intro_1" is kept, while "Intro" and "" are dropped.
     */
    fun loadTutorialCompletedIds(): Set<String> = preferences
        .getStringSet(KEY_TUTORIAL_COMPLETED_IDS, emptySet())
        .orEmpty()
        .filter { it.matches(Regex("[a-z0-9_-]{1,64}")) }
        .toSet()

    /**
     * The same pattern as the load side is applied before writing, so no rejected id is ever
     * stored. The given set replaces the stored one entirely rather than being merged with it.
     */
    fun saveTutorialCompletedIds(ids: Set<String>) {
        preferences.edit()
            .putStringSet(
                KEY_TUTORIAL_COMPLETED_IDS,
                ids.filter { it.matches(Regex("[a-z0-9_-]{1,64}")) }.toSet(),
            )
            .apply()
    }

    /**
     * Removes every key in the file. The next load then returns all defaults, and both plan offers
     * come back as PENDING because the legacy flags are gone too.
     */
    fun clear() = preferences.edit().clear().apply()

    /**
     * Reads a single key without building a full AppSettings, falling back to the same false
     * default that load uses.
     */
    fun isAiTelemetryEnabled(): Boolean = preferences.getBoolean(KEY_AI_TELEMETRY_ENABLED, false)

    /**
     * These strings are the persisted key names. Renaming one orphans the value already stored
     * under it, and load then returns that field's default.
     */
    private companion object {
        const val PREFERENCES_NAME = "pose_gym_settings"
        const val KEY_WELCOME_COMPLETED = "welcome_completed"
        const val KEY_ACCOUNT_CHOICE_COMPLETED = "account_choice_completed"
        const val KEY_QUICK_PROFILE_COMPLETED = "quick_profile_completed"
        const val KEY_PROFILE_ONBOARDING_COMPLETED = "profile_onboarding_completed"
        const val KEY_FIRST_RUN_PLAN_COMPLETED = "first_run_plan_completed"
        const val KEY_FIRST_RUN_FOOD_PLAN_COMPLETED = "first_run_food_plan_completed"
        const val KEY_WORKOUT_PLAN_OFFER_STATE = "workout_plan_offer_state"
        const val KEY_FOOD_PLAN_OFFER_STATE = "food_plan_offer_state"
        const val KEY_FIRST_RUN_LEARN_COMPLETED = "first_run_learn_completed"
        const val KEY_FOOD_LEARNING_POSITION = "food_learning_position"
        const val KEY_LANGUAGE = "language"
        const val KEY_THEME_MODE = "theme_mode"
        const val KEY_COLOR_THEME = "color_theme"
        const val KEY_TEXT_SCALE = "text_scale"
        const val KEY_HIGH_CONTRAST_VISUALS = "high_contrast_visuals"
        const val KEY_VOICE_GUIDANCE_ENABLED = "voice_guidance_enabled"
        const val KEY_EASY_PRACTICE_FLOW_ENABLED = "easy_practice_flow_enabled"
        const val KEY_DEFAULT_CAMERA = "default_camera"
        const val KEY_KEEP_SCREEN_AWAKE = "keep_screen_awake"
        const val KEY_SPEECH_SPEED = "speech_speed"
        const val KEY_MEDIAPIPE_POSE_MODEL = "mediapipe_pose_model"
        const val KEY_MEDIAPIPE_FPS = "mediapipe_fps"
        const val KEY_WIFI_ONLY_AI_AUDIO = "wifi_only_ai_audio"
        const val KEY_AI_FEATURES_ENABLED = "ai_features_enabled"
        const val KEY_OFFLINE_AI_ENABLED = "offline_ai_enabled"
        const val KEY_SHOW_ASSISTANT_SPECIALIST_ACTIVITY = "show_assistant_specialist_activity"
        const val KEY_ASSISTANT_PRO_MODE_ENABLED = "assistant_pro_mode_enabled"
        const val KEY_AI_TELEMETRY_ENABLED = "ai_telemetry_enabled"
        const val KEY_CLOUD_SYNC_ENABLED = "cloud_sync_enabled"
        const val KEY_CLOUD_SYNC_CATEGORIES = "cloud_sync_categories"
        const val KEY_HEALTH_CONNECT_ENABLED = "health_connect_enabled"
        const val KEY_HEALTH_CONNECT_ENABLED_FEATURES = "health_connect_enabled_features"
        const val KEY_QUICK_START_CAMERA_CHECKED = "quick_start_camera_checked"
        const val KEY_QUICK_START_SOUND_CHECKED = "quick_start_sound_checked"
        // The full key is this prefix followed by the exercise's stableId, one key per exercise.
        const val KEY_DISABLED_FORM_RULES_PREFIX = "disabled_form_rules_"
        const val KEY_TUTORIAL_COMPLETED_IDS = "tutorial_completed_ids"
        const val KEY_WORKOUT_REMINDERS_ENABLED = "workout_reminders_enabled"
        const val KEY_WORKOUT_REMINDER_HOUR = "workout_reminder_hour"
        const val KEY_WORKOUT_REMINDER_MINUTE = "workout_reminder_minute"
        const val KEY_REST_DAY_REMINDERS_ENABLED = "rest_day_reminders_enabled"
        const val KEY_REST_DAY_REMINDER_HOUR = "rest_day_reminder_hour"
        const val KEY_REST_DAY_REMINDER_MINUTE = "rest_day_reminder_minute"
        const val KEY_MEDICATION_REMINDERS_ENABLED = "medication_reminders_enabled"
    }
}

/**
 * Sets both the Java default Locale and the Android default LocaleList, the latter to a
 * one-element list, from this language's locale. The change is process-wide and is not persisted
 * here.
 */
internal fun AppLanguage.applyToProcessLocale() {
    Locale.setDefault(locale)
    LocaleList.setDefault(LocaleList(locale))
}
/**
 * The JvmName gives this wrapper a distinct JVM name. Without it, it would compile to the same
 * static signature as the extension function above, applyToProcessLocale(AppLanguage), and the two
 * would clash.
 */
@JvmName("applyLanguageToProcessLocale") internal fun applyToProcessLocale(language: AppLanguage) = language.applyToProcessLocale()
