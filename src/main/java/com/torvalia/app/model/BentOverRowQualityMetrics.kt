/*
 * Holds optional measurements for one bent-over row analysis: a working side, angles in degrees,
 * ratios and whole-number percentages. Every field defaults to null, so callers set only the
 * values they have. The init block checks each non-null value against a fixed range, so no
 * instance can exist with a value outside those ranges.
 */
package com.torvalia.app.model

data class BentOverRowQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val pullRangeControlPercent: Int? = null,
    val minimumTorsoAngleDegrees: Double? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val hingeControlPercent: Int? = null,
    val minimumBackRoundingAngleDegrees: Double? = null,
    val backNeutralityControlPercent: Int? = null,
    val maxNeckForwardRatio: Double? = null,
    val neckControlPercent: Int? = null,
    val maxElbowPathDeviationDegrees: Double? = null,
    val elbowPathControlPercent: Int? = null,
    val maxWristLiftRatio: Double? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val wristPathControlPercent: Int? = null,
    val maxHipTravelRatio: Double? = null,
    val hipStabilityControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val tempoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val returnControlPercent: Int? = null
) {
    /**
     * Runs on every construction, including copy(), so a copy with a bad value also throws. Null
     * values always pass. The first failing require throws IllegalArgumentException with the
     * default "Failed requirement." message, which does not name the field.
     */
    init {
        // The match is exact and case-sensitive, so "left" or "Left" is rejected.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        // Degree bounds are inclusive: 180.0 passes and 180.1 throws. NaN also throws, because it
        // fails both range comparisons.
        require(minimumElbowAngleDegrees == null || minimumElbowAngleDegrees in 0.0..180.0)
        require(maxElbowExtensionDegrees == null || maxElbowExtensionDegrees in 0.0..180.0)
        // Percentages are Int and inclusive, so 0 and 100 pass while 101 or -1 throw.
        require(pullRangeControlPercent == null || pullRangeControlPercent in 0..100)
        require(minimumTorsoAngleDegrees == null || minimumTorsoAngleDegrees in 0.0..180.0)
        require(maxTorsoAngleDegrees == null || maxTorsoAngleDegrees in 0.0..180.0)
        require(hingeControlPercent == null || hingeControlPercent in 0..100)
        require(minimumBackRoundingAngleDegrees == null || minimumBackRoundingAngleDegrees in 0.0..180.0)
        require(backNeutralityControlPercent == null || backNeutralityControlPercent in 0..100)
        // Non-negative ratios are capped at 10.0, so 10.5 throws.
        require(maxNeckForwardRatio == null || maxNeckForwardRatio in 0.0..10.0)
        require(neckControlPercent == null || neckControlPercent in 0..100)
        require(maxElbowPathDeviationDegrees == null || maxElbowPathDeviationDegrees in 0.0..180.0)
        require(elbowPathControlPercent == null || elbowPathControlPercent in 0..100)
        // This is the only check that allows negative values: -10.0 through 10.0 passes.
        require(maxWristLiftRatio == null || maxWristLiftRatio in -10.0..10.0)
        require(maxWristLateralOffsetRatio == null || maxWristLateralOffsetRatio in 0.0..10.0)
        require(wristPathControlPercent == null || wristPathControlPercent in 0..100)
        require(maxHipTravelRatio == null || maxHipTravelRatio in 0.0..10.0)
        require(hipStabilityControlPercent == null || hipStabilityControlPercent in 0..100)
        require(armSymmetryPercent == null || armSymmetryPercent in 0..100)
        require(tempoControlPercent == null || tempoControlPercent in 0..100)
        require(maxMovementSpeedRatio == null || maxMovementSpeedRatio in 0.0..10.0)
        require(returnControlPercent == null || returnControlPercent in 0..100)
    }
}
