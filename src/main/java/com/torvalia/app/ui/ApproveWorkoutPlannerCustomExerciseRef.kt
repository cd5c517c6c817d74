/*
 * Adapts a GymViewModel into a three-argument function. Its invoke passes the day id, exercise
 * index and name unchanged, in that order, to approveWorkoutPlannerCustomExercise.
 */
package com.torvalia.app.ui

import kotlin.jvm.functions.Function3

internal class ApproveWorkoutPlannerCustomExerciseRef(private val receiver: GymViewModel) :
    Function3<String, Int, String, Unit> {
    override fun invoke(dayId: String, exerciseIndex: Int, name: String) =
        receiver.approveWorkoutPlannerCustomExercise(dayId, exerciseIndex, name)
}
