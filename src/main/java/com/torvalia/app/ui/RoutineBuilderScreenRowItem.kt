/*
 * Renders one list row for the exercise at an index: a title button and a details button beside
 * it. Tapping the title calls onAdd with the fixed selectedDay and that exercise, then sets the
 * caller-owned showExercisePicker to false. Unlike the one-time row, the choice goes straight to
 * onAdd instead of into state.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay

private class RoutineBuilderScreenRowItem(
    private val items: List<ExerciseType>,
    private val onAdd: (WorkoutDay, ExerciseType) -> Unit,
    private val selectedDay: WorkoutDay,
    private val onOpenMoveDetails: (ExerciseType) -> Unit,
    private val showExercisePicker: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this lookup throws.
        val type = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the title button fill whatever width the details button leaves.
            OutlinedButton(
                onClick = {
                    onAdd(selectedDay, type)
                    showExercisePicker.value = false
                },
                modifier = Modifier.weight(1f),
            ) {
                // A long title is cut to one ellipsized line so the details button stays in the
                // row.
                Text(type.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            ExerciseDetailsButton(type.title, { onOpenMoveDetails(type) })
        }
    }
}
