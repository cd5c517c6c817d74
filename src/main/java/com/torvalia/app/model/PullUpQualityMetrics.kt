/*
 * Holds one set of pull-up quality readings, where any field left null was not measured, and
 * rejects out-of-range values when the object is built. Angles must fall in 0..180 degrees,
 * percents in 0..100 and ratios in 0..10, except the head-over-hands ratio.
 */
package com.torvalia.app.model

data class PullUpQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val pullRangeControlPercent: Int? = null,
    val maxHeadOverHandsRatio: Double? = null,
    val topClearanceControlPercent: Int? = null,
    val maxBodyRiseRatio: Double? = null,
    val bodyRiseControlPercent: Int? = null,
    val maxUpperArmTorsoAngleDegrees: Double? = null,
    val maxElbowPathDeviationDegrees: Double? = null,
    val elbowPathControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val wristPathControlPercent: Int? = null,
    val gripWidthRatio: Double? = null,
    val armSymmetryPercent: Int? = null,
    val tempoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val returnControlPercent: Int? = null,
) {
    /**
     * Each check uses require, so a bad value throws IllegalArgumentException and no instance is
     * created. Null fields skip their check through the safe call, and copy() runs these checks
     * again because it calls the constructor.
     */
    init {
        // Only the exact uppercase strings LEFT and RIGHT pass, so "left" throws.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        minimumElbowAngleDegrees?.let { require(it in 0.0..180.0) }
        maxElbowExtensionDegrees?.let { require(it in 0.0..180.0) }
        pullRangeControlPercent?.let { require(it in 0..100) }
        // This ratio alone may be negative, down to -10.0, so a value such as -0.3 is accepted,
        // while every other ratio must be at least 0.0.
        maxHeadOverHandsRatio?.let { require(it in -10.0..10.0) }
        topClearanceControlPercent?.let { require(it in 0..100) }
        maxBodyRiseRatio?.let { require(it in 0.0..10.0) }
        bodyRiseControlPercent?.let { require(it in 0..100) }
        maxUpperArmTorsoAngleDegrees?.let { require(it in 0.0..180.0) }
        maxElbowPathDeviationDegrees?.let { require(it in 0.0..180.0) }
        elbowPathControlPercent?.let { require(it in 0..100) }
        maxTorsoAngleDegrees?.let { require(it in 0.0..180.0) }
        torsoControlPercent?.let { require(it in 0..100) }
        maxWristLateralOffsetRatio?.let { require(it in 0.0..10.0) }
        wristPathControlPercent?.let { require(it in 0..100) }
        gripWidthRatio?.let { require(it in 0.0..10.0) }
        armSymmetryPercent?.let { require(it in 0..100) }
        tempoControlPercent?.let { require(it in 0..100) }
        maxMovementSpeedRatio?.let { require(it in 0.0..10.0) }
        returnControlPercent?.let { require(it in 0..100) }
    }
}
