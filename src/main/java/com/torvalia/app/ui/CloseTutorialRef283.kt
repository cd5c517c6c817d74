/*
 * Wraps a GymViewModel as a no-argument function that calls closeTutorial.
 */
package com.torvalia.app.ui

private class CloseTutorialRef283(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.closeTutorial()
    }
}
