/*
 * No-argument callback whose every invocation calls cancelWorkout on the held GymViewModel.
 */
package com.torvalia.app.ui

private class CancelWorkout172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.cancelWorkout() }
}
