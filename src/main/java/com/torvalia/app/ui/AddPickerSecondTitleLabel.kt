/*
 * Returns a composable RowScope slot that shows the given exercise's title through Text, for use
 * as a label.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.torvalia.app.model.ExerciseType

private fun addPickerSecondTitleLabel(
    exercise: ExerciseType,
): @Composable RowScope.() -> Unit = {
    Text(exercise.title)
}
