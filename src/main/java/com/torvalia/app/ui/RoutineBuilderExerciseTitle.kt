/*
 * Shows the exercise title through Text; nothing from the row scope is used.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.torvalia.app.model.ExerciseType

@Suppress("UNUSED_PARAMETER")
@Composable
internal fun RowScope.RoutineBuilderExerciseTitle(exercise: ExerciseType) {
    Text(exercise.title)
}
