/*
 * Adapts a GymViewModel into a Function2 that, on each invoke, hands a day and an exercise type to
 * addExercise.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay
import kotlin.jvm.functions.Function2

internal class AddExerciseRef(private val receiver: GymViewModel) :
    Function2<WorkoutDay, ExerciseType, Unit> {
    override fun invoke(day: WorkoutDay, exercise: ExerciseType) =
        receiver.addExercise(day, exercise)
}
