/*
 * Wraps a GymViewModel as a one-argument function that forwards each message string unchanged to
 * sendWorkoutPlannerChatMessage.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function1

internal class SendWorkoutPlannerChatMessageRef(private val receiver: GymViewModel) :
    Function1<String, Unit> {
    override fun invoke(message: String) =
        receiver.sendWorkoutPlannerChatMessage(message)
}
