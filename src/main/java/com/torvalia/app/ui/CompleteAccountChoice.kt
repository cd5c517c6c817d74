/*
 * A no-argument callable that forwards each invocation to the view model's completeAccountChoice.
 */
package com.torvalia.app.ui

class CompleteAccountChoice(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.completeAccountChoice()
    }
}
