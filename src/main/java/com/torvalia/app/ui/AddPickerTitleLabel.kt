/*
 * Returns a composable RowScope label lambda that draws the exercise title through Text.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.torvalia.app.model.ExerciseType

private fun addPickerTitleLabel(
    exercise: ExerciseType,
): @Composable RowScope.() -> Unit = {
    Text(exercise.title)
}
