/*
 * Passes an event id to GymViewModel.clearMedicineDoseEvent and returns its Boolean result
 * unchanged.
 */
package com.torvalia.app.ui

internal class ClearMedicineDoseEventRef(
    private val viewModel: GymViewModel,
) : (String) -> Boolean {
    override fun invoke(eventId: String): Boolean =
        viewModel.clearMedicineDoseEvent(eventId)
}
