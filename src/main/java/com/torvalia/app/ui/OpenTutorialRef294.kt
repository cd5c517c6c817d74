/*
 * Wraps a GymViewModel as a no-argument function forwarding to openTutorial.
 */
package com.torvalia.app.ui

private class OpenTutorialRef294(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openTutorial()
    }
}
