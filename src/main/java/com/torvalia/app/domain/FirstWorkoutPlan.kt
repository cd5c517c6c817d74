/*
 * Defines a fixed starter workout of squat, glute bridge and jumping jack, one set each.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem

object FirstWorkoutPlan {
    val exercises: List<ExerciseType> = listOf(
        ExerciseType.SQUAT,
        ExerciseType.GLUTE_BRIDGE,
        ExerciseType.JUMPING_JACK
    )

    /**
     * Returns a new list per call; its order must match exercises by hand.
     */
    fun routine(): List<RoutineItem> = listOf(
        RoutineItem(exercise = ExerciseType.SQUAT, reps = 8, sets = 1),
        RoutineItem(exercise = ExerciseType.GLUTE_BRIDGE, reps = 8, sets = 1),
        RoutineItem(exercise = ExerciseType.JUMPING_JACK, reps = 10, sets = 1)
    )
}
