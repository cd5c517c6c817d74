/*
 * Produces a composable RowScope lambda that renders the exercise title as Text for quick-start
 * entries.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.torvalia.app.model.ExerciseType

private fun quickStartTitleLabel(
    exercise: ExerciseType,
): @Composable RowScope.() -> Unit = {
    Text(exercise.title)
}
