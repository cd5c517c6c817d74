/*
 * Wraps a GymViewModel as a no-argument function that calls openTutorial.
 */
package com.torvalia.app.ui

private class OpenTutorialRef280(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openTutorial()
    }
}
