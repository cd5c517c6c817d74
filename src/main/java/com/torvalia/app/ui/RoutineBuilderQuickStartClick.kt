package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.ExerciseType

/**
 * Starts the exercise, then closes the quick-start picker.
 */
internal class RoutineBuilderQuickStartClick(
    private val onQuickStart: (ExerciseType) -> Unit,
    private val type: ExerciseType,
    private val showQuickStartPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onQuickStart(type)
        showQuickStartPicker.value = false
    }
}
