package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

/**
 * "II" in the descriptor are the two Int timing arguments, passed in order p3 then p4.
 */
internal class UpdateGroupTimingRef(private val receiver: GymViewModel) :
    Function4<WorkoutDay, String, Int, Int, Unit> {
    override fun invoke(p1: WorkoutDay, p2: String, p3: Int, p4: Int) =
        (receiver as GymViewModel).updateGroupTiming(p1, p2, p3, p4)
}
