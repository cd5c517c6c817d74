/*
 * A no-argument callable that forwards each invocation to the view model's backFromAccountWelcome.
 */
package com.torvalia.app.ui

class BackFromAccountWelcome(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.backFromAccountWelcome()
    }
}
