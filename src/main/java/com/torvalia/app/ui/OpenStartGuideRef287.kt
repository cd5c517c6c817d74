/*
 * Wraps a GymViewModel as a no-argument function forwarding to openStartGuide.
 */
package com.torvalia.app.ui

private class OpenStartGuideRef287(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openStartGuide()
    }
}
