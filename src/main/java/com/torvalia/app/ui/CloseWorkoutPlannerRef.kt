package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards to closeWorkoutPlanner on the bound view model; no arguments, so arity 0.
 */
internal class CloseWorkoutPlannerRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "closeWorkoutPlanner", "closeWorkoutPlanner()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).closeWorkoutPlanner()
}
