package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Shares openFitnessProfile with OpenFitnessProfileFromFoodRef; the same bound view model makes
 * them equal.
 */
internal class OpenFitnessProfileRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "openFitnessProfile", "openFitnessProfile()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).openFitnessProfile()
}
