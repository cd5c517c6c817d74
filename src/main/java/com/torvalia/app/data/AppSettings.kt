/*
 * Holds the app's onboarding progress, display, workout, AI, sync and reminder preferences as one
 * immutable value, with defaults describing a freshly installed app. Every property has a default,
 * so an empty constructor call yields the first-run state.
 */
package com.torvalia.app.data

/**
 * Being a data class, changes are made with copy(), and equality compares every field. The
 * constructor does no validation, so reminder hours and minutes are not range-checked; the
 * defaults give workout reminders at 18:00 and rest-day reminders at 10:00. Sync categories and
 * Health Connect features are kept as sets of string ids, so duplicates collapse and order is not
 * kept.
 */
data class AppSettings(
    val welcomeCompleted: Boolean = false,
    val accountChoiceCompleted: Boolean = false,
    val quickProfileCompleted: Boolean = false,
    val profileOnboardingCompleted: Boolean = false,
    val firstRunPlanCompleted: Boolean = false,
    val firstRunFoodPlanCompleted: Boolean = false,
    val workoutPlanOfferState: PlanOfferState = PlanOfferState.PENDING,
    val foodPlanOfferState: PlanOfferState = PlanOfferState.PENDING,
    val firstRunLearnCompleted: Boolean = false,
    val foodLearningPosition: Int = 0,
    val language: AppLanguage = AppLanguage.PERSIAN,
    val themeMode: AppThemeMode = AppThemeMode.LIGHT,
    val colorTheme: AppColorTheme = AppColorTheme.LIME,
    val textScale: AppTextScale = AppTextScale.NORMAL,
    val highContrastVisuals: Boolean = false,
    val voiceGuidanceEnabled: Boolean = true,
    val easyPracticeFlowEnabled: Boolean = true,
    val defaultCameraPreference: CameraPreference = CameraPreference.FRONT,
    val keepScreenAwakeDuringWorkout: Boolean = true,
    val speechSpeed: SpeechSpeed = SpeechSpeed.NORMAL,
    val mediaPipePoseModel: MediaPipePoseModel = MediaPipePoseModel.FULL,
    val mediaPipeFps: MediaPipeFps = MediaPipeFps.FPS_30,
    val wifiOnlyForAiAudio: Boolean = true,
    val aiFeaturesEnabled: Boolean = true,
    val offlineAiEnabled: Boolean = true,
    val showAssistantSpecialistActivity: Boolean = false,
    val assistantProModeEnabled: Boolean = false,
    val aiTelemetryEnabled: Boolean = false,
    val cloudSyncEnabled: Boolean = false,
    val cloudSyncCategories: Set<String> = CloudSyncCategory.DEFAULT_IDS,
    val healthConnectEnabled: Boolean = false,
    val healthConnectEnabledFeatures: Set<String> = emptySet(),
    val quickStartCameraChecked: Boolean = false,
    val quickStartSoundChecked: Boolean = false,
    val workoutRemindersEnabled: Boolean = false,
    val workoutReminderHour: Int = 18,
    val workoutReminderMinute: Int = 0,
    val restDayRemindersEnabled: Boolean = false,
    val restDayReminderHour: Int = 10,
    val restDayReminderMinute: Int = 0,
    val medicationRemindersEnabled: Boolean = false
)
