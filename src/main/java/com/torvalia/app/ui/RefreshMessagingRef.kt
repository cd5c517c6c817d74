/*
 * Exposes viewModel.refreshMessaging as a no-argument function value for callbacks.
 */
package com.torvalia.app.ui

private class RefreshMessagingRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshMessaging()
}
