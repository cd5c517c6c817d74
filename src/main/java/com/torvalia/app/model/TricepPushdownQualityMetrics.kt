/*
 * Holds optional quality measurements for one tricep pushdown and rejects out-of-range values when
 * built. Every field defaults to null, and the init block checks only non-null fields, so copy()
 * with a bad value throws just as the constructor does.
 */
package com.torvalia.app.model

data class TricepPushdownQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val lockoutControlPercent: Int? = null,
    val maxUpperArmTorsoAngleDegrees: Double? = null,
    val elbowPathControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxWristDropRatio: Double? = null,
    val wristPathControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val wristStackControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val tempoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val returnControlPercent: Int? = null
) {
    init {
        // The match is exact and case-sensitive, so "left" throws IllegalArgumentException.
        workingSide?.let { require(it in setOf("LEFT", "RIGHT")) }
        // isFinite rejects NaN and infinities, and the bounds are inclusive, so 0.0 and 180.0
        // pass.
        minimumElbowAngleDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
        maxElbowExtensionDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
        // Every percent field uses the inclusive range 0..100, so 101 throws.
        lockoutControlPercent?.let { require(it in 0..100) }
        maxUpperArmTorsoAngleDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
        elbowPathControlPercent?.let { require(it in 0..100) }
        maxTorsoAngleDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
        torsoControlPercent?.let { require(it in 0..100) }
        // This is the only signed range, so a drop ratio may go as low as -10.0.
        maxWristDropRatio?.let { require(it.isFinite() && it in -10.0..10.0) }
        wristPathControlPercent?.let { require(it in 0..100) }
        // Offset and speed ratios must be non-negative, up to 10.0.
        maxWristLateralOffsetRatio?.let { require(it.isFinite() && it in 0.0..10.0) }
        wristStackControlPercent?.let { require(it in 0..100) }
        armSymmetryPercent?.let { require(it in 0..100) }
        tempoControlPercent?.let { require(it in 0..100) }
        maxMovementSpeedRatio?.let { require(it.isFinite() && it in 0.0..10.0) }
        returnControlPercent?.let { require(it in 0..100) }
    }
}
