package com.torvalia.app.data

/**
 * Frames per second analysed by the pose landmarker.
 */
enum class MediaPipeFps(val value: Int) {
    FPS_15(15),
    FPS_24(24),
    FPS_30(30)
}
