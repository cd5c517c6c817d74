/*
 * Takes a RoutineItem and passes it unchanged to openMoveDetails on the GymViewModel given at
 * construction.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

/* Bound reference to GymViewModel::openMoveDetails. */
internal class OpenMoveDetailsRef(private val receiver: GymViewModel) : (RoutineItem) -> Unit {
    override fun invoke(item: RoutineItem) {
        receiver.openMoveDetails(item)
    }
}
