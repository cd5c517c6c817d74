/*
 * Holds one exercise's set and rep counts; repTargets defaults to empty.
 */
package com.torvalia.app.data

data class AiAssistantRoutineExercise(
    val exerciseId: String,
    val sets: Int,
    val reps: Int,
    val repTargets: List<Int> = emptyList(),
)
