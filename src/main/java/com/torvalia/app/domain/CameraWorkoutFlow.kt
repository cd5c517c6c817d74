/*
 * Picks the workout screen from permission, pause, error and camera-check state. Branch order sets
 * priority, so a missing permission outranks a pause or error.
 */
package com.torvalia.app.domain

fun cameraWorkoutStage(
    needsCamera: Boolean,
    cameraGranted: Boolean,
    isPaused: Boolean,
    cameraError: String?,
    isCameraCheckConfirmed: Boolean,
    cameraCheckReady: Boolean
): CameraWorkoutStage = when {
    !needsCamera -> CameraWorkoutStage.COUNTING
    !cameraGranted -> CameraWorkoutStage.CAMERA_SETUP
    isPaused || !cameraError.isNullOrBlank() -> CameraWorkoutStage.PAUSE_RETRY
    // A ready but unconfirmed check waits for the user's confirmation before counting.
    !isCameraCheckConfirmed && cameraCheckReady -> CameraWorkoutStage.READY_CONFIRMATION
    !isCameraCheckConfirmed -> CameraWorkoutStage.BODY_POSITION
    else -> CameraWorkoutStage.COUNTING
}
