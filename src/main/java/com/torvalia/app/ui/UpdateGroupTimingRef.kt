package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

/**
 * "II" in the descriptor are the two Int timing arguments, passed in order transitionSeconds then
 * roundSeconds.
 */
internal class UpdateGroupTimingRef(private val receiver: GymViewModel) :
    Function4<WorkoutDay, String, Int, Int, Unit> {
    override fun invoke(day: WorkoutDay, groupId: String, transitionSeconds: Int, roundSeconds: Int) =
        receiver.updateGroupTiming(day, groupId, transitionSeconds, roundSeconds)
}
