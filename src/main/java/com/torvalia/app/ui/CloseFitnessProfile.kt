/*
 * A no-argument callable that forwards each invocation to the view model's closeFitnessProfile.
 */
package com.torvalia.app.ui

class CloseFitnessProfile(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeFitnessProfile()
    }
}
