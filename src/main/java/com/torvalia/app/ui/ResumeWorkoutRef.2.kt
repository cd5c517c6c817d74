/*
 * Wraps resumeWorkout on one GymViewModel so it can be passed as a no-argument callback.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::resumeWorkout. */
internal class ResumeWorkoutRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.resumeWorkout()
    }
}
