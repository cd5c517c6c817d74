/*
 * Like OpenMoveDetailsRef and OpenMoveDetailsRef2, it hands each RoutineItem directly to
 * openMoveDetails on its GymViewModel.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

/* Bound reference to GymViewModel::openMoveDetails. */
internal class OpenMoveDetailsRef3(private val receiver: GymViewModel) : (RoutineItem) -> Unit {
    override fun invoke(item: RoutineItem) {
        receiver.openMoveDetails(item)
    }
}
