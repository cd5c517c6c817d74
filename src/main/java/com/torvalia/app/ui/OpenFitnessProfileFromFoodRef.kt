package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as OpenFitnessProfileRef, so with one bound view model the two compare equal.
 */
internal class OpenFitnessProfileFromFoodRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "openFitnessProfile", "openFitnessProfile()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).openFitnessProfile()
}
