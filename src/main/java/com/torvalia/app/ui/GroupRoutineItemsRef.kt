/*
 * Adapts a GymViewModel into a Function3 that forwards a day, item ids and a group kind to
 * groupRoutineItems.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutGroupKind
import kotlin.jvm.functions.Function3

internal class GroupRoutineItemsRef(private val receiver: GymViewModel) :
    Function3<WorkoutDay, Set<String>, WorkoutGroupKind, Unit> {
    /**
     * Because itemIds is a Set, it holds each id at most once.
     */
    override fun invoke(day: WorkoutDay, itemIds: Set<String>, kind: WorkoutGroupKind) =
        receiver.groupRoutineItems(day, itemIds, kind)
}
