/*
 * Adapts a GymViewModel into a two-argument function forwarding day and title to
 * addCustomExercise.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

internal class AddCustomExerciseRef(private val receiver: GymViewModel) :
    Function2<WorkoutDay, String, Unit> {
    override fun invoke(day: WorkoutDay, title: String) =
        receiver.addCustomExercise(day, title)
}
