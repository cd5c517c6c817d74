/*
 * A no-argument callable that forwards each invocation to the view model's openAccount.
 */
package com.torvalia.app.ui

class OpenAccount(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openAccount()
    }
}
