/*
 * Holds bench-press quality measurements: angles in degrees, ratios, and whole-number percentages.
 * Construction rejects any value outside its range. Every field defaults to null, and a null field
 * skips its check, so a partly filled instance is valid.
 */
package com.torvalia.app.model

data class BarbellBenchPressQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val maxPressReachRatio: Double? = null,
    val minimumBarPathHeightRatio: Double? = null,
    val barPathDepthControlPercent: Int? = null,
    val maxBarPathHorizontalOffsetRatio: Double? = null,
    val barPathControlPercent: Int? = null,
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
    /**
     * Each require throws IllegalArgumentException at the first failing field, so no instance with
     * a bad value can exist. Because copy() calls the constructor, copies are checked again.
     */
    init {
        // The match is exact and case-sensitive, so "left" or "Left" throws.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        // Angle fields must be finite and within 0 to 180 inclusive. For example, 180.0 passes
        // while 180.5 or NaN throws.
        require(minimumElbowAngleDegrees == null || (minimumElbowAngleDegrees.isFinite() && minimumElbowAngleDegrees in 0.0..180.0))
        require(maxElbowExtensionDegrees == null || (maxElbowExtensionDegrees.isFinite() && maxElbowExtensionDegrees in 0.0..180.0))
        // Ratio fields are capped at 10.0 inclusive.
        require(maxPressReachRatio == null || (maxPressReachRatio.isFinite() && maxPressReachRatio in 0.0..10.0))
        // This is the only ratio that may be negative, allowing anything from -10.0 to 10.0.
        require(minimumBarPathHeightRatio == null || (minimumBarPathHeightRatio.isFinite() && minimumBarPathHeightRatio in -10.0..10.0))
        // Percentage fields are whole numbers from 0 to 100 inclusive. For example, 100 passes and
        // 101 throws.
        require(barPathDepthControlPercent == null || barPathDepthControlPercent in 0..100)
        require(maxBarPathHorizontalOffsetRatio == null || (maxBarPathHorizontalOffsetRatio.isFinite() && maxBarPathHorizontalOffsetRatio in 0.0..10.0))
        require(barPathControlPercent == null || barPathControlPercent in 0..100)
        require(maxElbowPathDeviationDegrees == null || (maxElbowPathDeviationDegrees.isFinite() && maxElbowPathDeviationDegrees in 0.0..180.0))
        require(elbowPathControlPercent == null || elbowPathControlPercent in 0..100)
        require(maxWristLevelDifferenceRatio == null || (maxWristLevelDifferenceRatio.isFinite() && maxWristLevelDifferenceRatio in 0.0..10.0))
        require(wristSymmetryPercent == null || wristSymmetryPercent in 0..100)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        require(maxTorsoAngleDegrees == null || (maxTorsoAngleDegrees.isFinite() && maxTorsoAngleDegrees in 0.0..180.0))
        require(tempoControlPercent == null || tempoControlPercent in 0..100)
        require(maxMovementSpeedRatio == null || (maxMovementSpeedRatio.isFinite() && maxMovementSpeedRatio in 0.0..10.0))
        require(returnControlPercent == null || returnControlPercent in 0..100)
    }
}
