/*
 * Adapts GymViewModel.openHelp into a function value that takes no arguments.
 */
package com.torvalia.app.ui

private class OpenHelp(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openHelp()
}
