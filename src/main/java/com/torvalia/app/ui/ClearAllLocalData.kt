/*
 * A no-argument callable that forwards each invocation to the view model's clearAllLocalData.
 */
package com.torvalia.app.ui

class ClearAllLocalData(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearAllLocalData()
    }
}
