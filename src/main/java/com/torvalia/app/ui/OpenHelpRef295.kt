/*
 * Wraps a GymViewModel as a no-argument function forwarding to openHelp.
 */
package com.torvalia.app.ui

private class OpenHelpRef295(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openHelp()
    }
}
