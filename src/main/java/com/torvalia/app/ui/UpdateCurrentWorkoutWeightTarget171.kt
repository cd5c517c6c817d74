/*
 * Callback that passes a set index and nullable weightKg, unchanged, to
 * GymViewModel.updateCurrentWorkoutWeightTarget.
 */
package com.torvalia.app.ui

private class UpdateCurrentWorkoutWeightTarget171(private val receiver: GymViewModel) : (Int, Double?) -> Unit {
    override fun invoke(setIndex: Int, weightKg: Double?) { receiver.updateCurrentWorkoutWeightTarget(setIndex, weightKg) }
}
