package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

/**
 * Holds the exercise fixed so remember can reuse one start handler per item.
 */
internal class ExerciseStartClick(
    private val onStart: (ExerciseType) -> Unit,
    private val exercise: ExerciseType,
) : () -> Unit {
    override fun invoke(): Unit = onStart(exercise)
}
