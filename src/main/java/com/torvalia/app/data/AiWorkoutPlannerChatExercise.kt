/*
 * One planned exercise with sets and reps; exerciseId may be null, while repTargets and
 * resolvedExerciseId are optional.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerChatExercise(
    val exerciseId: String?,
    val exerciseName: String,
    val sets: Int,
    val reps: Int,
    val repTargets: List<Int> = emptyList(),
    val resolvedExerciseId: String? = null,
)
