/*
 * A no-argument callable that forwards each invocation to the view model's completeWelcome.
 */
package com.torvalia.app.ui

class CompleteWelcome(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.completeWelcome()
    }
}
