/*
 * A no-argument callable that forwards each invocation to the view model's openAbout.
 */
package com.torvalia.app.ui

class OpenAbout(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openAbout()
    }
}
