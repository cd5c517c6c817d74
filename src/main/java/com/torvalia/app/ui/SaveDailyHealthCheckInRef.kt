/*
 * Wraps a GymViewModel as a function that passes a DailyHealthCheckIn to saveDailyHealthCheckIn
 * and returns its Boolean.
 */
package com.torvalia.app.ui

private class SaveDailyHealthCheckInRef(private val viewModel: GymViewModel) : (com.torvalia.app.model.DailyHealthCheckIn) -> Boolean {
    override fun invoke(checkIn: com.torvalia.app.model.DailyHealthCheckIn): Boolean = viewModel.saveDailyHealthCheckIn(checkIn)
}
