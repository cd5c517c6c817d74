/*
 * Renders one row for the exercise at a given index. The row has a wide button that passes the
 * exercise, the selected day and the picker state to an add handler, and a details button for the
 * exercise. The class keeps the list, callbacks and state. invoke is called with an index and a
 * LazyItemScope, and the scope is not used.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay

class RoutineBuilderExerciseItem(
    private val items: List<ExerciseType>,
    private val onAdd: (WorkoutDay, ExerciseType) -> Unit,
    private val selectedDay: WorkoutDay,
    private val onOpenMoveDetails: (ExerciseType) -> Unit,
    private val showExercisePicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before anything is drawn.
        val type = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The handler is rebuilt only when onAdd, selectedDay or type changes, so
            // recompositions with equal inputs reuse one instance.
            val onClick = remember(onAdd, selectedDay, type) {
                RoutineBuilderExerciseAddClick(onAdd, selectedDay, type, showExercisePicker)
            }
            OutlinedButton(
                onClick = onClick,
                modifier = Modifier.weight(1f)
            ) {
                RoutineBuilderExerciseTitle(type)
            }
            val title = type.title
            // This handler depends only on the callback and the exercise, so changing the selected
            // day keeps it.
            val onDetailsClick = remember(onOpenMoveDetails, type) {
                ExerciseDetailsClick(onOpenMoveDetails, type)
            }
            ExerciseDetailsButton(title, onDetailsClick)
        }
    }
}
