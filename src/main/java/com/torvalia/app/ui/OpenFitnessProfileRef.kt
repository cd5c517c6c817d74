/*
 * Wraps a GymViewModel as a no-argument function. Each invoke makes exactly one openFitnessProfile
 * call on it.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function0

/**
 * Shares openFitnessProfile with OpenFitnessProfileFromFoodRef.
 */
internal class OpenFitnessProfileRef(private val receiver: GymViewModel) :
    Function0<Unit> {
    override fun invoke() = receiver.openFitnessProfile()
}
