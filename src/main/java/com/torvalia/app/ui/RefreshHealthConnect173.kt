/*
 * No-argument callback that forwards each invocation to GymViewModel.refreshHealthConnect.
 */
package com.torvalia.app.ui

private class RefreshHealthConnect173(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.refreshHealthConnect() }
}
