/*
 * Wraps a GymViewModel as a no-argument function that calls openStartGuide.
 */
package com.torvalia.app.ui

private class OpenStartGuideRef281(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openStartGuide()
    }
}
