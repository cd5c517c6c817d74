/*
 * Holds optional quality measurements for a dips exercise, such as elbow angles, shoulder and
 * torso movement, wrist offset, symmetry and tempo. Construction rejects any value that is set but
 * lies outside its allowed range.
 */
package com.torvalia.app.model

data class DipsQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val depthControlPercent: Int? = null,
    val maxShoulderDropRatio: Double? = null,
    val maxShoulderPathAngleDegrees: Double? = null,
    val shoulderPathControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val wristStackControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val tempoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val returnControlPercent: Int? = null
) {
    /**
     * Each check runs only when its field is non-null, and require throws
     * IllegalArgumentException, so both the constructor and copy() fail on an out-of-range value.
     */
    init {
        // The match is case-sensitive, so "left" throws.
        workingSide?.let { require(it in setOf("LEFT", "RIGHT")) }
        minimumElbowAngleDegrees?.let { require(it in 0.0..180.0) }
        maxElbowExtensionDegrees?.let { require(it in 0.0..180.0) }
        depthControlPercent?.let { require(it in 0..100) }
        // Ranges are inclusive, so 10.0 passes and 10.01 throws; NaN also fails every range check.
        maxShoulderDropRatio?.let { require(it in 0.0..10.0) }
        maxShoulderPathAngleDegrees?.let { require(it in 0.0..180.0) }
        shoulderPathControlPercent?.let { require(it in 0..100) }
        maxTorsoAngleDegrees?.let { require(it in 0.0..180.0) }
        torsoControlPercent?.let { require(it in 0..100) }
        maxWristLateralOffsetRatio?.let { require(it in 0.0..10.0) }
        wristStackControlPercent?.let { require(it in 0..100) }
        armSymmetryPercent?.let { require(it in 0..100) }
        tempoControlPercent?.let { require(it in 0..100) }
        maxMovementSpeedRatio?.let { require(it in 0.0..10.0) }
        returnControlPercent?.let { require(it in 0..100) }
    }
}
