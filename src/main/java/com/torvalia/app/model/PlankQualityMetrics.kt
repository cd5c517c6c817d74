/*
 * Holds optional plank scores and worst-case measurements. The constructor checks each non-null
 * value against its range and throws IllegalArgumentException on the first one outside it; null
 * values are not checked.
 */
package com.torvalia.app.model

data class PlankQualityMetrics(
    val workingSide: String? = null,
    val bodyLineControlPercent: Int? = null,
    val minimumBodyLineAngleDegrees: Double? = null,
    val hipStabilityPercent: Int? = null,
    val maxHipTravelRatio: Double? = null,
    val wristStackControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val neckPositionPercent: Int? = null,
    val maxNeckForwardRatio: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
) {
    init {
        // Matching is case-sensitive, so "left" throws.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        // Percent scores are inclusive, so 0 and 100 pass and 101 throws.
        bodyLineControlPercent?.let { require(it in 0..100) }
        minimumBodyLineAngleDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
        hipStabilityPercent?.let { require(it in 0..100) }
        // Ratios may be from 0.0 to 10.0, so 2.5 passes and 10.5 throws.
        maxHipTravelRatio?.let { require(it.isFinite() && it in 0.0..10.0) }
        wristStackControlPercent?.let { require(it in 0..100) }
        maxWristLateralOffsetRatio?.let { require(it.isFinite() && it in 0.0..10.0) }
        neckPositionPercent?.let { require(it in 0..100) }
        maxNeckForwardRatio?.let { require(it.isFinite() && it in 0.0..10.0) }
        torsoControlPercent?.let { require(it in 0..100) }
        // Angles are degrees from 0.0 to 180.0 inclusive.
        maxTorsoAngleDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
    }
}
