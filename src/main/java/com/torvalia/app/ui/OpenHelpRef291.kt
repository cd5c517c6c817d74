/*
 * Wraps a GymViewModel as a no-argument function that calls openHelp.
 */
package com.torvalia.app.ui

private class OpenHelpRef291(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openHelp()
    }
}
