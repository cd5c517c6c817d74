package com.torvalia.app.ui

/**
 * Int comes first, then the nullable Double, matching the view model method.
 */
private class UpdateCurrentWorkoutWeightTarget172(private val receiver: GymViewModel) : (Int, Double?) -> Unit {
    override fun invoke(p1: Int, p2: Double?) { receiver.updateCurrentWorkoutWeightTarget(p1, p2) }
}
