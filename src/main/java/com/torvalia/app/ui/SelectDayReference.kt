/*
 * A single-argument callback that passes the given WorkoutDay straight to GymViewModel.selectDay.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class SelectDayReference(
    private val viewModel: GymViewModel,
) : (WorkoutDay) -> Unit {
    override fun invoke(day: WorkoutDay) {
        viewModel.selectDay(day)
    }
}
