/*
 * A no-argument callable that forwards each invocation to the view model's openTutorial.
 */
package com.torvalia.app.ui

class OpenTutorial(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openTutorial()
    }
}
