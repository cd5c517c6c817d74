/*
 * A no-argument callable that forwards each invocation to the view model's openHelp.
 */
package com.torvalia.app.ui

class OpenHelp(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openHelp()
    }
}
