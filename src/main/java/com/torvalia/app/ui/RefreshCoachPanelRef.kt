/*
 * Exposes viewModel.refreshCoachPanel as a no-argument function value for callbacks.
 */
package com.torvalia.app.ui

private class RefreshCoachPanelRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshCoachPanel()
}
