/*
 * Wraps a GymViewModel as a no-argument function that calls openFitnessProfile on it.
 */
package com.torvalia.app.ui

/**
 * Same target as OpenFitnessProfileRef.
 */
internal class OpenFitnessProfileFromFoodRef(private val receiver: GymViewModel) :
    Function0<Unit> {
    override fun invoke() = receiver.openFitnessProfile()
}
