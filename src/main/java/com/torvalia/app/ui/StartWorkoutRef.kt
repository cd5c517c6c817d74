/*
 * Takes a WorkoutDay and passes it directly to startWorkout on the GymViewModel held since
 * construction.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

/* Bound reference to GymViewModel::startWorkout. */
internal class StartWorkoutRef(private val receiver: GymViewModel) : (WorkoutDay) -> Unit {
    override fun invoke(day: WorkoutDay) {
        receiver.startWorkout(day)
    }
}
