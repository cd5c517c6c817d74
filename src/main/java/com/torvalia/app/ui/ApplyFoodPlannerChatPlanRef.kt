package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and "()V" match applyFoodPlannerChatPlan, run on the bound view model.
 */
internal class ApplyFoodPlannerChatPlanRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "applyFoodPlannerChatPlan", "applyFoodPlannerChatPlan()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).applyFoodPlannerChatPlan()
}
