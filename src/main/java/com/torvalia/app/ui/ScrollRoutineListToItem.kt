/*
 * Suspends while the routine list animates a scroll to the item at index 4.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollRoutineListToItem(routineListState: LazyListState) {
    routineListState.animateScrollToItem(4)
}
