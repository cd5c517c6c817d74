/*
 * Builds a handler that hides the one-time exercise picker and then stores the chosen exercise as
 * the one to set up.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.ExerciseType

@Suppress("UNUSED_PARAMETER")
private fun RoutineBuilderExercisePick(
    showOneTimeExercisePicker: MutableState<Boolean>,
    oneTimeExerciseForSetup: MutableState<ExerciseType?>,
    exercise: ExerciseType,
): () -> Unit = {
    showOneTimeExercisePicker.value = false
    oneTimeExerciseForSetup.value = exercise
}
