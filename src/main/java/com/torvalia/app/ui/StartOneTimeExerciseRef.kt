/*
 * Adapts a GymViewModel into a Function3 that forwards the exercise, rep count and weight to
 * startOneTimeExercise. A null weight is passed through as null.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

internal class StartOneTimeExerciseRef(private val receiver: GymViewModel) :
    Function3<ExerciseType, Int, Double?, Unit> {
    override fun invoke(exercise: ExerciseType, reps: Int, weightKg: Double?) =
        receiver.startOneTimeExercise(exercise, reps, weightKg)
}
