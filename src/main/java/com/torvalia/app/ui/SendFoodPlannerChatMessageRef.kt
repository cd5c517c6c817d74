/*
 * Wraps a GymViewModel as a one-argument function that forwards the message text to
 * sendFoodPlannerChatMessage.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function1

internal class SendFoodPlannerChatMessageRef(private val receiver: GymViewModel) :
    Function1<String, Unit> {
    override fun invoke(message: String) = receiver.sendFoodPlannerChatMessage(message)
}
