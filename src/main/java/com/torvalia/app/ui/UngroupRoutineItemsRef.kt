/*
 * Adapts a GymViewModel into a two-argument function that hands a day and a group id to
 * ungroupRoutineItems.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay
import kotlin.jvm.functions.Function2

internal class UngroupRoutineItemsRef(private val receiver: GymViewModel) :
    Function2<WorkoutDay, String, Unit> {
    override fun invoke(day: WorkoutDay, groupId: String) =
        receiver.ungroupRoutineItems(day, groupId)
}
