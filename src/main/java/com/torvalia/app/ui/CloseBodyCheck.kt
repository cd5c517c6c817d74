/*
 * A no-argument callable that forwards each invocation to the view model's closeBodyCheck.
 */
package com.torvalia.app.ui

class CloseBodyCheck(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeBodyCheck()
    }
}
