/*
 * Exposes viewModel.goBack as a no-argument function, the same call that GoBackRef78 wraps.
 */
package com.torvalia.app.ui

private class GoBackRef66(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.goBack()
}
