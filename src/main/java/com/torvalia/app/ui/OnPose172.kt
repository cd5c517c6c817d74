/*
 * Callback that passes each PoseFrame it receives straight to GymViewModel.onPose.
 */
package com.torvalia.app.ui

private class OnPose172(private val receiver: GymViewModel) : (com.torvalia.app.domain.PoseFrame) -> Unit {
    override fun invoke(frame: com.torvalia.app.domain.PoseFrame) { receiver.onPose(frame) }
}
