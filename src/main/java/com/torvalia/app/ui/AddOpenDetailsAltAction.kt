/*
 * Opens move details for an exercise by building a new RoutineItem from it and passing that item
 * to onOpenMoveDetails.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem

private class AddOpenDetailsAltAction(
    private val onOpenMoveDetails: (RoutineItem) -> Unit,
    private val exercise: ExerciseType,
) : () -> Unit {
    override fun invoke() {
        onOpenMoveDetails(RoutineItem(exercise = exercise))
    }
}
