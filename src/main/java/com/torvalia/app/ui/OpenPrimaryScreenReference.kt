/*
 * Forwards the chosen AppScreen unchanged to GymViewModel.openPrimaryScreen on every invocation.
 */
package com.torvalia.app.ui

internal class OpenPrimaryScreenReference(
    private val viewModel: GymViewModel,
) : (AppScreen) -> Unit {
    override fun invoke(screen: AppScreen) {
        viewModel.openPrimaryScreen(screen)
    }
}
