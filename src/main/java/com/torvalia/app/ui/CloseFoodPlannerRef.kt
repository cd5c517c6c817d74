package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards to closeFoodPlanner on the bound view model; arity 0 matches Function0.
 */
internal class CloseFoodPlannerRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "closeFoodPlanner", "closeFoodPlanner()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).closeFoodPlanner()
}
