package com.torvalia.app.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The message String is forwarded unchanged; arity 1 and the descriptor match
 * sendWorkoutPlannerChatMessage.
 */
internal class SendWorkoutPlannerChatMessageRef(viewModel: GymViewModel) :
    FunctionReferenceImpl(1, viewModel, GymViewModel::class.java, "sendWorkoutPlannerChatMessage", "sendWorkoutPlannerChatMessage(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p1: String) =
        (receiver as GymViewModel).sendWorkoutPlannerChatMessage(p1)
}
