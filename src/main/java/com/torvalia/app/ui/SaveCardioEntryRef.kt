/*
 * Eight-argument function object that hands a cardio activity, a required duration and optional
 * metrics plus note to GymViewModel.saveCardioEntry.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.CardioActivity

internal class SaveCardioEntryRef(
    private val viewModel: GymViewModel,
) : (CardioActivity, Int, Double?, Double?, Double?, Int?, Int?, String?) -> Unit {
    override fun invoke(
        activity: CardioActivity,
        durationMinutes: Int,
        distanceKilometers: Double?,
        averageSpeedKmh: Double?,
        caloriesKcal: Double?,
        averageHeartRate: Int?,
        maxHeartRate: Int?,
        note: String?,
    ) {
        // Argument order must match the view model's parameters, because neighbouring values share
        // Double? or Int? types and a swap would still compile.
        viewModel.saveCardioEntry(activity, durationMinutes, distanceKilometers, averageSpeedKmh, caloriesKcal, averageHeartRate, maxHeartRate, note)
    }
}
