/*
 * Turns a list of coach athletes into a per-index lazy list item that renders CoachAthleteCard.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torvalia.app.data.TorvaLiaCoachAthlete

/**
 * The index must be below items.size, and a tap passes that athlete's id to onOpenAthlete.
 */
internal fun coachAthleteItem8(
    items: List<TorvaLiaCoachAthlete>,
    onOpenAthlete: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = {
    val athlete = items[it]
    CoachAthleteCard(athlete, { onOpenAthlete(athlete.id) })
}
