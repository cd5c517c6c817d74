/*
 * Pairs a day id and focus label with that day's list of exercises.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerChatDay(
    val dayId: String,
    val focus: String,
    val exercises: List<AiWorkoutPlannerChatExercise>,
)
