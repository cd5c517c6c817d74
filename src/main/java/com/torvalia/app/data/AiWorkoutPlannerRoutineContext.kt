/*
 * Bundles the routine's days with the id of the selected day.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerRoutineContext(
    val selectedDayId: String,
    val days: List<AiAssistantRoutineDay>,
)
