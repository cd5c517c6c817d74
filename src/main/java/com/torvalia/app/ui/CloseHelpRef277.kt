/*
 * Wraps a GymViewModel as a no-argument function that calls closeHelp.
 */
package com.torvalia.app.ui

private class CloseHelpRef277(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.closeHelp()
    }
}
