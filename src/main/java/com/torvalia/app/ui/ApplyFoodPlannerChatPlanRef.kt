/*
 * Binds one GymViewModel so a no-argument call runs applyFoodPlannerChatPlan on it.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function0

internal class ApplyFoodPlannerChatPlanRef(private val receiver: GymViewModel) :
    Function0<Unit> {
    override fun invoke() = receiver.applyFoodPlannerChatPlan()
}
