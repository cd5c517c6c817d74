/*
 * Holds optional quality measurements for a dumbbell fly and checks them when an instance is
 * built. A non-null value outside its allowed range makes require throw IllegalArgumentException,
 * and a null value skips its check.
 */
package com.torvalia.app.model

/**
 * Every field defaults to null, so callers can set only the values they have. copy() goes through
 * this constructor, so copies are checked too.
 */
data class DumbbellFlyQualityMetrics(
    val workingSide: String? = null,
    val maxFlyReachRatio: Double? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val elbowSoftnessPercent: Int? = null,
    val maxDumbbellSeparationRatio: Double? = null,
    val flyRangeControlPercent: Int? = null,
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
    val returnControlPercent: Int? = null
) {
    init {
        workingSide?.let {
            // Only the exact uppercase strings "LEFT" and "RIGHT" pass, so "left" throws.
            require(it in setOf("LEFT", "RIGHT"))
        }

        // Ratio fields must be finite and lie within 0.0 to 10.0 inclusive, so 10.0 passes and
        // 10.01 throws.
        maxFlyReachRatio?.let { require(it.isFinite() && it in 0.0..10.0) }

        minimumElbowAngleDegrees?.let {
            // Angle fields must lie within 0.0 to 180.0 degrees inclusive.
            require(it.isFinite() && it in 0.0..180.0)
        }

        maxElbowExtensionDegrees?.let {
            require(it.isFinite() && it in 0.0..180.0)
        }

        // Percent fields are Ints from 0 to 100 inclusive, so they need no finiteness check.
        elbowSoftnessPercent?.let { require(it in 0..100) }

        maxDumbbellSeparationRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        flyRangeControlPercent?.let { require(it in 0..100) }

        minimumDumbbellPathHeightRatio?.let {
            // Unlike the other ratios, this height ratio may be negative, down to -10.0.
            require(it.isFinite() && it in -10.0..10.0)
        }

        dumbbellPathDepthControlPercent?.let { require(it in 0..100) }

        maxDumbbellPathHorizontalOffsetRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        dumbbellPathControlPercent?.let { require(it in 0..100) }

        maxElbowPathDeviationDegrees?.let {
            require(it.isFinite() && it in 0.0..180.0)
        }

        elbowPathControlPercent?.let { require(it in 0..100) }

        maxWristLevelDifferenceRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        wristSymmetryPercent?.let { require(it in 0..100) }

        torsoControlPercent?.let { require(it in 0..100) }

        maxTorsoAngleDegrees?.let {
            require(it.isFinite() && it in 0.0..180.0)
        }

        tempoControlPercent?.let { require(it in 0..100) }

        maxMovementSpeedRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        returnControlPercent?.let { require(it in 0..100) }
    }
}
