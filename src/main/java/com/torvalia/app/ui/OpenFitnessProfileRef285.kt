/*
 * Wraps a GymViewModel as a no-argument function that calls openFitnessProfile.
 */
package com.torvalia.app.ui

private class OpenFitnessProfileRef285(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.openFitnessProfile()
    }
}
