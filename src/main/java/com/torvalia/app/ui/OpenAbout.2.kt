/*
 * Adapts GymViewModel.openAbout into a function value that takes no arguments.
 */
package com.torvalia.app.ui

private class OpenAbout(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openAbout()
}
