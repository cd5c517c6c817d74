/*
 * Same forwarding as OpenMoveDetailsRef: the RoutineItem argument goes straight to openMoveDetails
 * on the bound GymViewModel.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

/* Bound reference to GymViewModel::openMoveDetails. */
internal class OpenMoveDetailsRef2(private val receiver: GymViewModel) : (RoutineItem) -> Unit {
    override fun invoke(item: RoutineItem) {
        receiver.openMoveDetails(item)
    }
}
