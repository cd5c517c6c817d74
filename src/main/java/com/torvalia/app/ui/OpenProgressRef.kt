/*
 * Exposes viewModel.openProgress as a no-argument function value for callbacks.
 */
package com.torvalia.app.ui

private class OpenProgressRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.openProgress()
}
