/*
 * A no-argument function object that runs openRoutine on its stored GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::openRoutine. */
internal class OpenRoutineRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openRoutine()
    }
}
