/*
 * Builds a handler that opens details for a new routine item made from the exercise alone.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem

@Suppress("UNUSED_PARAMETER")
private fun RoutineBuilderAddAction(
    exercise: ExerciseType,
    onOpenMoveDetails: (RoutineItem) -> Unit,
): () -> Unit = { onOpenMoveDetails(RoutineItem(exercise = exercise)) }
