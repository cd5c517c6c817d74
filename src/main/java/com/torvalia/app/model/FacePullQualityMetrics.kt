/*
 * Holds face pull form measurements, each optional and defaulting to null, and checks them once at
 * construction so an instance never carries an out-of-range value. As a data class it gets value
 * equality and copy, and copy reruns the same checks.
 */
package com.torvalia.app.model

data class FacePullQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val pullRangeControlPercent: Int? = null,
    val minimumFaceToWristDistanceRatio: Double? = null,
    val faceHeightControlPercent: Int? = null,
    val maxUpperArmTorsoAngleDegrees: Double? = null,
    val maxElbowPathDeviationDegrees: Double? = null,
    val elbowPathControlPercent: Int? = null,
    val maxWristSeparationRatio: Double? = null,
    val shoulderRotationControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val wristPathControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val tempoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val returnControlPercent: Int? = null
) {
    init {
        // The side must match exactly, so lowercase "left" throws IllegalArgumentException; null
        // means no side was given.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        // Null values skip their check, and ranges are inclusive, so 0.0 and 180.0 pass while
        // 180.5 or NaN throw.
        minimumElbowAngleDegrees?.let { require(it in 0.0..180.0) }
        maxElbowExtensionDegrees?.let { require(it in 0.0..180.0) }
        // Percent fields are whole numbers from 0 to 100, so 101 or -1 throws.
        pullRangeControlPercent?.let { require(it in 0..100) }
        // Ratio fields allow 0.0 through 10.0.
        minimumFaceToWristDistanceRatio?.let { require(it in 0.0..10.0) }
        faceHeightControlPercent?.let { require(it in 0..100) }
        maxUpperArmTorsoAngleDegrees?.let { require(it in 0.0..180.0) }
        maxElbowPathDeviationDegrees?.let { require(it in 0.0..180.0) }
        elbowPathControlPercent?.let { require(it in 0..100) }
        maxWristSeparationRatio?.let { require(it in 0.0..10.0) }
        shoulderRotationControlPercent?.let { require(it in 0..100) }
        maxTorsoAngleDegrees?.let { require(it in 0.0..180.0) }
        torsoControlPercent?.let { require(it in 0..100) }
        maxWristLateralOffsetRatio?.let { require(it in 0.0..10.0) }
        wristPathControlPercent?.let { require(it in 0..100) }
        armSymmetryPercent?.let { require(it in 0..100) }
        tempoControlPercent?.let { require(it in 0..100) }
        maxMovementSpeedRatio?.let { require(it in 0.0..10.0) }
        returnControlPercent?.let { require(it in 0..100) }
    }
}
