/*
 * Wraps one GymViewModel as a no-argument callback whose every call runs clearAiWorkoutCoach.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::clearAiWorkoutCoach. */
internal class ClearAiWorkoutCoachRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.clearAiWorkoutCoach()
    }
}
