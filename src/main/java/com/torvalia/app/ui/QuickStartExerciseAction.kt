/*
 * Closes the quick-start picker, then starts a session for the chosen exercise through
 * onQuickStart.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.ExerciseType

private class QuickStartExerciseAction(
    private val onQuickStart: (ExerciseType) -> Unit,
    private val exercise: ExerciseType,
    private val showQuickStartPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The picker closes before the callback runs, unlike the add actions, so it stays hidden
        // even if onQuickStart throws.
        showQuickStartPicker.value = false
        onQuickStart(exercise)
    }
}
