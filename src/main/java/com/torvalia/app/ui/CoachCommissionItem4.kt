/*
 * Turns a list of coach commissions into a per-index lazy list item that renders
 * CoachCommissionCard.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torvalia.app.data.TorvaLiaCoachCommission

/**
 * The card gets no click callback, and the index must be below items.size.
 */
internal fun coachCommissionItem4(
    items: List<TorvaLiaCoachCommission>,
): @Composable LazyItemScope.(Int) -> Unit = {
    val commission = items[it]
    CoachCommissionCard(commission)
}
