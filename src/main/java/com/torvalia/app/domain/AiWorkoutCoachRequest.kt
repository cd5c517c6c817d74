/*
 * Bundles a nullable profile, today's plan, recent workouts, equipment, preferences, workout and
 * weekly data, plus an optional Health Connect context, into one value stamped with a schema
 * version.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachRequest(
    val schemaVersion: Int = SCHEMA_VERSION,
    val profile: AiWorkoutCoachProfile?,
    val todayPlan: AiWorkoutCoachTodayPlan,
    val recentWorkouts: List<AiWorkoutCoachRecentWorkout>,
    val availableEquipment: List<String>,
    val preferences: AiWorkoutCoachPreferences,
    val workout: AiWorkoutCoachWorkout,
    val weekly: AiWorkoutCoachWeekly,
    val healthConnect: AiHealthConnectContext? = null
) {
    companion object {
        /**
         * This is the default for schemaVersion, so a request built without an explicit version
         * carries 5.
         */
        const val SCHEMA_VERSION = 5
    }
}
