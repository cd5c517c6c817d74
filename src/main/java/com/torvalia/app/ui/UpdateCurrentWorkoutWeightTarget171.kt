package com.torvalia.app.ui

/**
 * The index and nullable target reach updateCurrentWorkoutWeightTarget unchecked and in order.
 */
private class UpdateCurrentWorkoutWeightTarget171(private val receiver: GymViewModel) : (Int, Double?) -> Unit {
    override fun invoke(p1: Int, p2: Double?) { receiver.updateCurrentWorkoutWeightTarget(p1, p2) }
}
