/*
 * Holds a planned exercise with its sets and reps; repTargets defaults to empty, and cameraCounted
 * has no default.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachPlanExercise(
    val exerciseId: String,
    val title: String,
    val sets: Int,
    val reps: Int,
    val repTargets: List<Int> = emptyList(),
    val cameraCounted: Boolean,
)
