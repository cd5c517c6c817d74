/*
 * Adapts GymViewModel.openMore into a function value that takes no arguments.
 */
package com.torvalia.app.ui

class OpenMore(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openMore()
}
