/*
 * Adapts updateCurrentWorkoutWeightTarget to an (Int, Double?) callback, forwarding setIndex and
 * weightKg, including null weightKg, unchanged.
 */
package com.torvalia.app.ui

private class UpdateCurrentWorkoutWeightTarget172(private val receiver: GymViewModel) : (Int, Double?) -> Unit {
    override fun invoke(setIndex: Int, weightKg: Double?) { receiver.updateCurrentWorkoutWeightTarget(setIndex, weightKg) }
}
