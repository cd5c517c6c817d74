/*
 * Holds optional chest-press form measurements and rejects, at construction, any value outside its
 * allowed range, so each field is either null or in range.
 */
package com.torvalia.app.model

data class ChestPressQualityMetrics(
    val workingSide: String? = null,
    val maxPressReachRatio: Double? = null,
    val maxElbowAngleDegrees: Double? = null,
    val wristHeightControlPercent: Int? = null,
    val elbowPathControlPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
) {
    /**
     * Each require throws IllegalArgumentException on failure, so copy() validates too, and null
     * always passes.
     */
    init {
        // The side match is case-sensitive, so "left" fails.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        require(maxPressReachRatio == null || maxPressReachRatio in 0.0..10.0)
        require(maxElbowAngleDegrees == null || maxElbowAngleDegrees in 0.0..180.0)
        // Both ends are inclusive: 0 and 100 pass, 101 throws.
        require(wristHeightControlPercent == null || wristHeightControlPercent in 0..100)
        require(elbowPathControlPercent == null || elbowPathControlPercent in 0..100)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        require(maxWristLateralOffsetRatio == null || maxWristLateralOffsetRatio in 0.0..10.0)
    }
}
