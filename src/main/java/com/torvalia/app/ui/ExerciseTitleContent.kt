/*
 * Keeps one ExerciseType and, when Content is called inside a row scope, draws that exercise's
 * title as a Text.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.torvalia.app.model.ExerciseType

private class ExerciseTitleContent(private val exercise: ExerciseType) {
    @Composable
    fun RowScope.Content() {
        Text(exercise.title)
    }
}
