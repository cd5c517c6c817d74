/*
 * Opens move details from the quick-start list by wrapping the exercise in a fresh RoutineItem
 * with only its exercise set.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem

private class QuickStartOpenDetailsAction(
    private val onOpenMoveDetails: (RoutineItem) -> Unit,
    private val exercise: ExerciseType,
) : () -> Unit {
    override fun invoke() {
        onOpenMoveDetails(RoutineItem(exercise = exercise))
    }
}
