/*
 * Forwards the exercise type, set count and optional weight to GymViewModel.startOneTimeExercise;
 * a null weight is passed on as null.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

internal class StartOneTimeExerciseReference(
    private val viewModel: GymViewModel,
) : (ExerciseType, Int, Double?) -> Unit {
    override fun invoke(type: ExerciseType, sets: Int, weight: Double?) {
        viewModel.startOneTimeExercise(type, sets, weight)
    }
}
