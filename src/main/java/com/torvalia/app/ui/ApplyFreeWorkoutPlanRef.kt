/*
 * Turns a GymViewModel into a one-argument function that passes the plan id to
 * applyFreeWorkoutPlan.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function1

internal class ApplyFreeWorkoutPlanRef(private val receiver: GymViewModel) :
    Function1<String, Unit> {
    override fun invoke(planId: String) = receiver.applyFreeWorkoutPlan(planId)
}
