/*
 * Draws one progress list row by taking the summary at index, building its click action and
 * showing both in a strength progress card.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torvalia.app.domain.ExerciseStrengthSummary
import com.torvalia.app.model.RoutineItem

@Suppress("UNUSED_PARAMETER")
@Composable
internal fun LazyItemScope.ProgressScreenItemContent(
    items: List<ExerciseStrengthSummary>,
    index: Int,
    onOpenMoveDetails: (RoutineItem) -> Unit,
) {
    val summary = items[index]
    // The lambda is remembered per summary and callback, so recomposition reuses it until either
    // one changes.
    val handleSummaryClick = remember(summary, onOpenMoveDetails) {
        ProgressScreenSummaryAction(summary, onOpenMoveDetails)
    }
    StrengthProgressCard(
        summary = summary,
        onClick = handleSummaryClick,
    )
}
