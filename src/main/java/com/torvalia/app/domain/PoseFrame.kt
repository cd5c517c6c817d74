package com.torvalia.app.domain

/**
 * The landmarks of one detected pose, in MediaPipe order (see PoseLandmarkIndex); the list is empty
 * when no pose was found.
 */
data class PoseFrame(
    val landmarks: List<PosePoint>,
    val timestampMs: Long,
    val imageWidth: Int,
    val imageHeight: Int,
)
