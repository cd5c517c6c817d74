/*
 * Adapts a GymViewModel to a no-argument callback that runs requestAiWorkoutCoach.
 */
package com.torvalia.app.ui

private class RequestAiWorkoutCoach173(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.requestAiWorkoutCoach() }
}
