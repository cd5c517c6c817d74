/*
 * Holds optional hammer curl measurements, and construction rejects any non-null value outside its
 * allowed range, so each instance carries only nulls or in-range values.
 */
package com.torvalia.app.model

data class HammerCurlQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowFlexionDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val curlRangeControlPercent: Int? = null,
    val maxElbowDriftDegrees: Double? = null,
    val elbowPathControlPercent: Int? = null,
    val maxTorsoLeanDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val wristPathControlPercent: Int? = null,
    val gripNeutralityProxyPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val tempoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val returnControlPercent: Int? = null,
) {
    /**
     * A null field skips its check; a non-null value out of range makes require throw
     * IllegalArgumentException, so curlRangeControlPercent = 101 fails.
     */
    init {
        // Only the exact uppercase strings LEFT and RIGHT pass; "left" is rejected because no
        // trimming or case folding happens here.
        workingSide?.let { side -> require(side in setOf("LEFT", "RIGHT")) }
        minimumElbowFlexionDegrees?.let { require(it in 0.0..180.0) }
        maxElbowExtensionDegrees?.let { require(it in 0.0..180.0) }
        curlRangeControlPercent?.let { require(it in 0..100) }
        maxElbowDriftDegrees?.let { require(it in 0.0..180.0) }
        elbowPathControlPercent?.let { require(it in 0..100) }
        maxTorsoLeanDegrees?.let { require(it in 0.0..180.0) }
        torsoControlPercent?.let { require(it in 0..100) }
        // Both ratio fields accept 0.0 through 10.0, while the angle fields accept 0.0 through
        // 180.0.
        maxWristLateralOffsetRatio?.let { require(it in 0.0..10.0) }
        wristPathControlPercent?.let { require(it in 0..100) }
        gripNeutralityProxyPercent?.let { require(it in 0..100) }
        armSymmetryPercent?.let { require(it in 0..100) }
        tempoControlPercent?.let { require(it in 0..100) }
        maxMovementSpeedRatio?.let { require(it in 0.0..10.0) }
        returnControlPercent?.let { require(it in 0..100) }
    }
}
