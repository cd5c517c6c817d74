/*
 * Wraps a GymViewModel as a no-argument function that calls refreshHealthConnect.
 */
package com.torvalia.app.ui

private class RefreshHealthConnectRef28(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.refreshHealthConnect()
    }
}
