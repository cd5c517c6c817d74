/*
 * Picks the calibration prompt per camera view: front-facing views ask the user to enter the
 * frame, side views ask them to turn.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.CameraView

internal val CameraView.coachPrompt: CameraCoachPrompt
    get() = when (this) {
        CameraView.FRONT,
        CameraView.FRONT_OR_45 -> CameraCoachPrompt.ENTER_FRAME

        CameraView.SIDE,
        CameraView.SIDE_OR_45 -> CameraCoachPrompt.TURN_TO_SIDE
    }
