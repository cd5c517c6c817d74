/*
 * Holds optional lateral-raise measurements and rejects any out-of-range value at construction, so
 * every non-null field of an instance is already within its bounds.
 */
package com.torvalia.app.model

data class LateralRaiseQualityMetrics(
    val maxArmElevationDegrees: Double? = null,
    val minimumArmElevationAtTopDegrees: Double? = null,
    val maxWristLiftRatio: Double? = null,
    val minimumWristLiftAtTopRatio: Double? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val shoulderHeightControlPercent: Int? = null,
    val elbowControlPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val maxArmElevationDifferenceDegrees: Double? = null,
) {
    /**
     * Each check passes on null, so a missing metric is allowed, while a present value outside its
     * range makes require throw IllegalArgumentException; for example, elbowControlPercent = 101
     * fails.
     */
    init {
        require(maxArmElevationDegrees == null || maxArmElevationDegrees in 0.0..180.0)
        require(minimumArmElevationAtTopDegrees == null || minimumArmElevationAtTopDegrees in 0.0..180.0)
        // Unlike the angle and percent fields, the wrist lift ratios may be negative, down to
        // -10.0.
        require(maxWristLiftRatio == null || maxWristLiftRatio in -10.0..10.0)
        require(minimumWristLiftAtTopRatio == null || minimumWristLiftAtTopRatio in -10.0..10.0)
        require(minimumElbowAngleDegrees == null || minimumElbowAngleDegrees in 0.0..180.0)
        require(shoulderHeightControlPercent == null || shoulderHeightControlPercent in 0..100)
        require(elbowControlPercent == null || elbowControlPercent in 0..100)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        require(armSymmetryPercent == null || armSymmetryPercent in 0..100)
        require(maxArmElevationDifferenceDegrees == null || maxArmElevationDifferenceDegrees in 0.0..180.0)
    }
}
