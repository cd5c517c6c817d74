/*
 * A no-argument callable that forwards each invocation to the view model's openAccountAccess.
 */
package com.torvalia.app.ui

class OpenAccountAccess(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openAccountAccess()
    }
}
