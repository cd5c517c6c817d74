package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference; invoke only forwards to closeMuscleExplorer on the bound view model.
 */
internal class CloseMuscleExplorerRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "closeMuscleExplorer", "closeMuscleExplorer()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).closeMuscleExplorer()
}
