/*
 * Adapts a GymViewModel into a Function3 that passes the day id, exercise index and name, in that
 * order, to requestWorkoutPlannerAlternative.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function3

internal class RequestWorkoutPlannerAlternativeRef(private val receiver: GymViewModel) :
    Function3<String, Int, String, Unit> {
    override fun invoke(dayId: String, exerciseIndex: Int, name: String) =
        receiver.requestWorkoutPlannerAlternative(dayId, exerciseIndex, name)
}
