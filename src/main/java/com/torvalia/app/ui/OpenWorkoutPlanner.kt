/*
 * A no-argument callable that forwards each invocation to the view model's openWorkoutPlanner.
 */
package com.torvalia.app.ui

class OpenWorkoutPlanner(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openWorkoutPlanner()
    }
}
