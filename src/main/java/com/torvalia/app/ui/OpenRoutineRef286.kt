/*
 * Wraps a GymViewModel as a no-argument function that calls openRoutine.
 */
package com.torvalia.app.ui

private class OpenRoutineRef286(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openRoutine()
    }
}
