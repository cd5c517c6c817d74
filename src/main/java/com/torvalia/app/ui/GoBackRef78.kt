/*
 * Exposes viewModel.goBack as a no-argument function, the same call that GoBackRef66 wraps.
 */
package com.torvalia.app.ui

private class GoBackRef78(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.goBack()
}
