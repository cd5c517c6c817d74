/*
 * Renders one list row for the exercise at an index: a title button and a details button beside
 * it. Tapping the title stores that exercise in the caller-owned oneTimeExerciseForSetup state and
 * then sets showOneTimeExercisePicker to false. The details button passes the same exercise to
 * onOpenMoveDetails.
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

internal class RoutineBuilderScreenOneTimeRowItem(
    private val items: List<ExerciseType>,
    private val onOpenMoveDetails: (ExerciseType) -> Unit,
    private val showOneTimeExercisePicker: MutableState<Boolean>,
    private val oneTimeExerciseForSetup: MutableState<ExerciseType?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this lookup throws before anything is drawn.
        val type = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this button all row width left after the details button and the 8
            // dp gap.
            OutlinedButton(
                onClick = {
                    oneTimeExerciseForSetup.value = type
                    showOneTimeExercisePicker.value = false
                },
                modifier = Modifier.weight(1f),
            ) {
                // One line with an ellipsis keeps a long title from growing the row's height.
                Text(type.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            ExerciseDetailsButton(type.title, { onOpenMoveDetails(type) })
        }
    }
}
