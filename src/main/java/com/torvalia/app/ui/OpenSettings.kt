/*
 * Adapts GymViewModel.openSettings into a function value that takes no arguments.
 */
package com.torvalia.app.ui

class OpenSettings(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openSettings()
}
