/*
 * Wraps a GymViewModel as a no-argument function forwarding to openAbout.
 */
package com.torvalia.app.ui

private class OpenAboutRef292(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openAbout()
    }
}
