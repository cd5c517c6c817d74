/*
 * Draws one row of a one-time exercise list: a button that starts the exercise and shows its
 * title, followed by a details button. The index picks the exercise from the shared list. Each
 * click handler is remembered per callback and exercise, so recomposition reuses the same handler
 * object until one of those changes.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.torvalia.app.model.ExerciseType

internal class OneTimeExerciseCardItem(
    private val items: List<ExerciseType>,
    private val onStart: (ExerciseType) -> Unit,
    private val onOpenDetails: (ExerciseType) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside the list throws, so callers must pass only indices within the list.
        val exercise = items[index]
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TorvaLiaOutlinedButton(
                onClick = remember(onStart, exercise) { ExerciseStartClick(onStart, exercise) },
            ) {
                RoutineBuilderExerciseTitle(exercise)
            }
            ExerciseDetailsButton(
                exerciseTitle = exercise.title,
                onClick = remember(onOpenDetails, exercise) { ExerciseDetailsClick(onOpenDetails, exercise) },
            )
        }
    }
}
