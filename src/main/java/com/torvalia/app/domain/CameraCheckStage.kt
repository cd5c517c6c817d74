/*
 * Names the camera check's stages; only READY counts as ready.
 */
package com.torvalia.app.domain

enum class CameraCheckStage {
    FINDING_POSE,
    ADJUSTING_FRAME,
    HOLD_STILL,
    READY
}
