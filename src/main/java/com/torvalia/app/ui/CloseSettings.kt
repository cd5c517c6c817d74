/*
 * A no-argument callable that forwards each invocation to the view model's closeSettings.
 */
package com.torvalia.app.ui

class CloseSettings(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeSettings()
    }
}
