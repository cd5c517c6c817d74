/*
 * Holds the caller-supplied context the router checks for required keys and hands on to
 * calculators and the workout answer lookup. has() says whether a key has a usable value.
 */
package com.torvalia.app.data

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay

data class LocalAiRoutingContext(
    val values: Map<String, Any?> = emptyMap(),
    val entityValues: Map<String, String> = emptyMap(),
    val performanceSnapshot: PerformanceDataSnapshot? = null,
    val performanceRequest: PerformanceCalculationRequest? = null,
    val workoutProgram: WeeklyProgram? = null,
    val requestedWorkoutDay: WorkoutDay? = null,
    val requestedExercise: ExerciseType? = null,
) {
    /**
     * entityValues is checked first; a non-blank entity value is enough. Otherwise a values entry
     * counts when it is non-null, and a String counts only when it is non-blank. For example, 0
     * counts as present, but "  " does not.
     */
    fun has(key: String): Boolean {
        val entityValue = entityValues[key]
        if (!entityValue.isNullOrBlank()) return true
        val value = values[key]
        return value != null && ((value as? String)?.isNotBlank() ?: true)
    }
}
