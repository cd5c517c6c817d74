/*
 * Binds one ExerciseType to the onStart callback, so calling the result with no arguments passes
 * that exercise to onStart.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

private class StartExerciseAction(
    private val onStart: (ExerciseType) -> Unit,
    private val exercise: ExerciseType
) : () -> Unit {
    override fun invoke() = onStart(exercise)
}
