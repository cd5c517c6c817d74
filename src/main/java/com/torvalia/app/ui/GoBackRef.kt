/*
 * Wraps a GymViewModel as a () -> Unit that calls goBack each time it is invoked.
 */
package com.torvalia.app.ui

private class GoBackRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.goBack()
    }
}
