package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

/**
 * The String argument follows the day; arity 2 must match this two-parameter descriptor for
 * addCustomExercise.
 */
internal class AddCustomExerciseRef(private val receiver: GymViewModel) :
    Function2<WorkoutDay, String, Unit> {
    override fun invoke(p1: WorkoutDay, p2: String) =
        (receiver as GymViewModel).addCustomExercise(p1, p2)
}
