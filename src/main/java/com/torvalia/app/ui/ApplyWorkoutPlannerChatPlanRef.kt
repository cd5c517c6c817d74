/*
 * Binds one GymViewModel so a no-argument call runs applyWorkoutPlannerChatPlan on it.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function0

internal class ApplyWorkoutPlannerChatPlanRef(private val receiver: GymViewModel) :
    Function0<Unit> {
    override fun invoke() = receiver.applyWorkoutPlannerChatPlan()
}
