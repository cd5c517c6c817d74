/*
 * A no-argument callable that forwards each invocation to the view model's closeStartGuide.
 */
package com.torvalia.app.ui

class CloseStartGuide(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeStartGuide()
    }
}
