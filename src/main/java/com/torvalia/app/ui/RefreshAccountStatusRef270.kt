/*
 * Wraps a GymViewModel as a no-argument function that calls refreshAccountStatus.
 */
package com.torvalia.app.ui

private class RefreshAccountStatusRef270(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.refreshAccountStatus()
    }
}
