/*
 * Holds optional quality measurements for an incline dumbbell press and rejects out-of-range
 * values when it is built. Every field defaults to null, meaning not measured. The init block
 * checks only the values that are set, so an instance with nothing set is valid. A bad value makes
 * require throw IllegalArgumentException.
 */
package com.torvalia.app.model

/**
 * As a data class, equality and copy cover all seventeen fields, and copy runs init again, so
 * copied values are validated too.
 */
data class InclineDumbbellPressQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val maxPressReachRatio: Double? = null,
    val minimumDumbbellPathHeightRatio: Double? = null,
    val dumbbellPathDepthControlPercent: Int? = null,
    val maxDumbbellPathHorizontalOffsetRatio: Double? = null,
    val dumbbellPathControlPercent: Int? = null,
    val maxElbowPathDeviationDegrees: Double? = null,
    val elbowPathControlPercent: Int? = null,
    val maxWristLevelDifferenceRatio: Double? = null,
    val wristSymmetryPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val tempoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val returnControlPercent: Int? = null,
) {
    init {
        // Matching is case-sensitive: "left" throws.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        // Ranges are inclusive: 180.0 passes and 180.1 throws.
        minimumElbowAngleDegrees?.let { require(it in 0.0..180.0) }
        maxElbowExtensionDegrees?.let { require(it in 0.0..180.0) }
        maxPressReachRatio?.let { require(it in 0.0..10.0) }
        // Unlike the other ratios, this one may be negative, down to -10.0.
        minimumDumbbellPathHeightRatio?.let { require(it in -10.0..10.0) }
        // Percent fields accept whole numbers from 0 through 100.
        dumbbellPathDepthControlPercent?.let { require(it in 0..100) }
        maxDumbbellPathHorizontalOffsetRatio?.let { require(it in 0.0..10.0) }
        dumbbellPathControlPercent?.let { require(it in 0..100) }
        maxElbowPathDeviationDegrees?.let { require(it in 0.0..180.0) }
        elbowPathControlPercent?.let { require(it in 0..100) }
        maxWristLevelDifferenceRatio?.let { require(it in 0.0..10.0) }
        wristSymmetryPercent?.let { require(it in 0..100) }
        torsoControlPercent?.let { require(it in 0..100) }
        maxTorsoAngleDegrees?.let { require(it in 0.0..180.0) }
        tempoControlPercent?.let { require(it in 0..100) }
        maxMovementSpeedRatio?.let { require(it in 0.0..10.0) }
        returnControlPercent?.let { require(it in 0..100) }
    }
}
