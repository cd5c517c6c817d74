/*
 * Wraps a GymViewModel as a one-argument function that hands the given routine item straight to
 * openMoveDetails and adds nothing of its own.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import kotlin.jvm.functions.Function1

/**
 * Targets openMoveDetails like OpenMoveDetailsRef.
 */
internal class OpenMoveDetailsListRef(private val receiver: GymViewModel) :
    Function1<RoutineItem, Unit> {
    override fun invoke(item: RoutineItem) = receiver.openMoveDetails(item)
}
