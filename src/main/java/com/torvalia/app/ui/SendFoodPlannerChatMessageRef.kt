package com.torvalia.app.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The message String is forwarded unchanged to sendFoodPlannerChatMessage; arity 1 matches
 * Function1.
 */
internal class SendFoodPlannerChatMessageRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(1, viewModel, GymViewModel::class.java, "sendFoodPlannerChatMessage", "sendFoodPlannerChatMessage(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p1: String) = (receiver as GymViewModel).sendFoodPlannerChatMessage(p1)
}
