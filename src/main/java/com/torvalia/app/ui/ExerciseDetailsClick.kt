/*
 * Wraps an exercise-details callback as a no-argument click handler that is bound to one exercise.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

internal class ExerciseDetailsClick(
    private val onOpenDetails: (ExerciseType) -> Unit,
    private val exercise: ExerciseType,
) : () -> Unit {
    override fun invoke(): Unit = onOpenDetails(exercise)
}
