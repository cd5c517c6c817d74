/*
 * Bundles one exercise's camera setup, required joints, metrics, rep pattern, form cues and
 * calibration profile.
 */
package com.torvalia.app.model

data class ExerciseDefinition(
    val category: ExerciseCategory,
    val availability: ExerciseAvailability,
    val cameraView: CameraView,
    val cameraOrientation: CameraOrientation,
    val requiredJoints: List<PoseJoint>,
    val metrics: List<PoseMetricDependency>,
    val repPattern: String,
    val formCues: List<String>,
    val calibration: CameraCalibrationProfile
) {
    val landmarkCount: Int get() = requiredJoints.size
    /**
     * Metric labels A and B become "A · B"; an empty metric list gives an empty string.
     */
    val metricSummary: String get() = metrics.joinToString(" · ") { it.label }
}
