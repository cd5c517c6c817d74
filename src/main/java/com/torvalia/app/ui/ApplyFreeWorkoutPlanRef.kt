package com.torvalia.app.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Single String argument forwarded to applyFreeWorkoutPlan; arity 1 matches the descriptor.
 */
internal class ApplyFreeWorkoutPlanRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(1, viewModel, GymViewModel::class.java, "applyFreeWorkoutPlan", "applyFreeWorkoutPlan(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p1: String) = (receiver as GymViewModel).applyFreeWorkoutPlan(p1)
}
