/*
 * Names the capabilities a HealthAssistantCapability can describe through its id; the constants
 * hold no data of their own.
 */
package com.torvalia.app.data

enum class HealthAssistantCapabilityId {
    SLEEP_LOG,
    CARDIO_LOG,
    STRENGTH_LOG,
    MEDICATION_LOG,
    VITAL_MEASUREMENT_LOG,
    SYMPTOM_LOG,
    MOOD_CHECK_IN,
    NUTRITION_LOG,
    HYDRATION_LOG,
    FITNESS_PROGRESS,
    HEALTH_CONNECT_READ,
    EXERCISE_EDUCATION,
    MEDICAL_GUIDANCE,
    WORKOUT_PLAN,
    ACCOUNT_ACTION
}
