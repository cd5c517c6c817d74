/*
 * Wraps a GymViewModel as a no-argument function that calls openAbout.
 */
package com.torvalia.app.ui

private class OpenAboutRef282(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openAbout()
    }
}
