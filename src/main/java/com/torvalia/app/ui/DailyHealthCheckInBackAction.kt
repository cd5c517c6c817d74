/*
 * Bundles the check-in screen's back callback, its initial check-in, and the mutable page, error,
 * field and discard-dialog states into one `() -> Unit`, so a single object can be handed over as
 * the back action.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.DailyHealthCheckIn

internal class DailyHealthCheckInBackAction(
    private val onBack: () -> Unit,
    private val initial: DailyHealthCheckIn,
    private val pageState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val sleepQualityState: MutableState<String>,
    private val energyState: MutableState<String>,
    private val sorenessState: MutableState<String>,
    private val moodState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val discardDialogState: MutableState<Boolean>
) : () -> Unit {
    /**
     * Forwards the fields in constructor order; most share the type MutableState<String>, so a
     * swapped position would still compile.
     */
    override fun invoke() = back(
        onBack,
        initial,
        pageState,
        errorState,
        sleepQualityState,
        energyState,
        sorenessState,
        moodState,
        noteState,
        discardDialogState
    )
}
