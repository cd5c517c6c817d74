package com.torvalia.app.ui

/**
 * Runs once per pose frame delivered, so any throttling happens elsewhere.
 */
private class OnPose172(private val receiver: GymViewModel) : (com.torvalia.app.domain.PoseFrame) -> Unit {
    override fun invoke(p1: com.torvalia.app.domain.PoseFrame) { receiver.onPose(p1) }
}
