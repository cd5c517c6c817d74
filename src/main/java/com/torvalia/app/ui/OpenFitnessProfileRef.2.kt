/*
 * Holds one GymViewModel and forwards every no-argument invoke to its openFitnessProfile.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::openFitnessProfile. */
internal class OpenFitnessProfileRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openFitnessProfile()
    }
}
