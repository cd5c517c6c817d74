package com.torvalia.app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes no arguments; applyWorkoutPlannerChatPlan runs on the view model bound at construction.
 */
internal class ApplyWorkoutPlannerChatPlanRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(0, viewModel, GymViewModel::class.java, "applyWorkoutPlannerChatPlan", "applyWorkoutPlannerChatPlan()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as GymViewModel).applyWorkoutPlannerChatPlan()
}
