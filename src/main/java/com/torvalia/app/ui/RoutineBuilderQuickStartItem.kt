/*
 * Renders one row for the exercise at a given index. The row has a wide button that hands the
 * exercise and the quick-start picker state to a quick-start handler, and a details button for the
 * exercise. The class holds the list, callbacks and state. invoke takes an index and a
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

class RoutineBuilderQuickStartItem(
    private val items: List<ExerciseType>,
    private val onQuickStart: (ExerciseType) -> Unit,
    private val onOpenMoveDetails: (ExerciseType) -> Unit,
    private val showQuickStartPicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws before the row is built.
        val type = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The handler is rebuilt only when onQuickStart or type changes. showQuickStartPicker
            // is not a key, so the first state object given is the one kept.
            val onClick = remember(onQuickStart, type) {
                RoutineBuilderQuickStartClick(
                    onQuickStart = onQuickStart,
                    type = type,
                    showQuickStartPicker = showQuickStartPicker,
                )
            }
            OutlinedButton(
                onClick = onClick,
                modifier = Modifier.weight(1f)
            ) {
                RoutineBuilderExerciseTitle(type)
            }
            val title = type.title
            // The handler is remembered per callback and exercise, so it is reused across
            // recompositions.
            val onDetailsClick = remember(onOpenMoveDetails, type) {
                ExerciseDetailsClick(onOpenMoveDetails, type)
            }
            ExerciseDetailsButton(title, onDetailsClick)
        }
    }
}
