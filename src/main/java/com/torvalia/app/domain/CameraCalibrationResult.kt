/*
 * Holds one snapshot of the camera check for an exercise: its stage, feedback text, how long the
 * pose has been held against the required hold, and any missing or cropped joints. initial seeds a
 * check from the exercise definition's hold time and coach prompt.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.PoseJoint

data class CameraCalibrationResult(
    val exercise: ExerciseType,
    val stage: CameraCheckStage,
    val feedback: String,
    val heldMs: Long,
    val requiredHoldMs: Long,
    val resolvedSide: BodySide? = null,
    val missingJoints: List<PoseJoint> = emptyList(),
    val croppedJoints: List<PoseJoint> = emptyList(),
    val frameSpan: Float? = null,
    val coachPrompt: CameraCoachPrompt? = null
) {
    val isReady: Boolean get() = stage == CameraCheckStage.READY
    /**
     * This is heldMs over requiredHoldMs clamped to 0..1, so 1500 of 3000 ms gives 0.5, and READY
     * reports 1.
     */
    val progress: Float
        get() = if (isReady) 1f else (heldMs.toFloat() / requiredHoldMs).coerceIn(0f, 1f)

    companion object {
        fun initial(exercise: ExerciseType): CameraCalibrationResult = CameraCalibrationResult(
            exercise = exercise,
            stage = CameraCheckStage.FINDING_POSE,
            feedback = "برای بررسی دوربین وارد کادر شوید",
            heldMs = 0L,
            requiredHoldMs = exercise.definition.calibration.stableHoldMs,
            coachPrompt = exercise.definition.cameraView.coachPrompt
        )
    }
}
