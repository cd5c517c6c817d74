/*
 * Pairs a day id with that day's ordered list of planned exercises.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachTodayPlan(
    val dayId: String,
    val exercises: List<AiWorkoutCoachPlanExercise>,
)
