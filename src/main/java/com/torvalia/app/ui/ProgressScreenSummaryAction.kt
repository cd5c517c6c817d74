/*
 * Builds a click handler that maps the summary's exercise to a routine item and opens details only
 * when one is found.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.ExerciseStrengthSummary
import com.torvalia.app.model.RoutineItem

@Suppress("UNUSED_PARAMETER")
internal fun ProgressScreenSummaryAction(
    summary: ExerciseStrengthSummary,
    onOpenMoveDetails: (RoutineItem) -> Unit,
): () -> Unit = {
    routineItemForLoggedExercise(summary.exerciseId, summary.exerciseTitle)?.let(onOpenMoveDetails)
}
