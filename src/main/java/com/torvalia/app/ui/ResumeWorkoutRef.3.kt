/*
 * No-argument function object forwarding each call to GymViewModel.resumeWorkout.
 */
package com.torvalia.app.ui

internal class ResumeWorkoutRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.resumeWorkout()
    }
}
