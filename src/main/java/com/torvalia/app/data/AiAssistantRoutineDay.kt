/*
 * Pairs a day id with the exercises planned for it.
 */
package com.torvalia.app.data

data class AiAssistantRoutineDay(
    val dayId: String,
    val exercises: List<AiAssistantRoutineExercise>,
)
