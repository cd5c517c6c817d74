/*
 * Adapts GymViewModel.openFitnessProfile into a function value that takes no arguments.
 */
package com.torvalia.app.ui

class OpenFitnessProfile(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openFitnessProfile()
}
