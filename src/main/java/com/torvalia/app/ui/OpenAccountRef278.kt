/*
 * Wraps a GymViewModel as a no-argument function that calls openAccount.
 */
package com.torvalia.app.ui

private class OpenAccountRef278(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openAccount()
    }
}
