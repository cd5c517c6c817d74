/*
 * Wraps a GymViewModel as a no-argument function that calls closeAbout.
 */
package com.torvalia.app.ui

private class CloseAboutRef293(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.closeAbout()
    }
}
