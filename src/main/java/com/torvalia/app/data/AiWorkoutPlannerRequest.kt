/*
 * Bundles the profile, current routine, recent workouts, muscle coverage and an optional note into
 * one planner request.
 */
package com.torvalia.app.data

import org.json.JSONObject

data class AiWorkoutPlannerRequest(
    val profile: AiWorkoutPlannerProfile,
    val currentRoutine: AiWorkoutPlannerRoutineContext,
    val recentWorkouts: List<AiAssistantRecentWorkout>,
    val muscleCoverage: List<AiWorkoutPlannerMuscleCoverage>,
    val requestNote: String?,
    val planningContext: JSONObject = JSONObject(),
    val currentDateContext: AiCurrentDateContext? = null
)
