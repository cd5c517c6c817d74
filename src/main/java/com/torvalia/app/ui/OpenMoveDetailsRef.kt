/*
 * Wraps a GymViewModel as a one-argument function that passes a routine item to openMoveDetails.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem
import kotlin.jvm.functions.Function1

internal class OpenMoveDetailsRef(private val receiver: GymViewModel) :
    Function1<RoutineItem, Unit> {
    override fun invoke(item: RoutineItem) = receiver.openMoveDetails(item)
}
