/*
 * Locates an exercise by day id and index; its alternative exercise ids default to an empty list.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerUnresolvedExercise(
    val dayId: String,
    val exerciseIndex: Int,
    val name: String,
    val alternativeExerciseIds: List<String> = emptyList(),
)
