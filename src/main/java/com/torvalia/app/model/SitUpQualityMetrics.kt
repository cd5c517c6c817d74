/*
 * Holds optional posture-quality measurements for one sit-up record. The init block throws
 * IllegalArgumentException for any non-null value outside its inclusive range, and because copy()
 * also runs the constructor, no instance can hold an out-of-range value.
 */
package com.torvalia.app.model

/**
 * 仰臥起坐單次完整記錄的姿態品質指標。
 */
data class SitUpQualityMetrics(
    val workingSide: String? = null,
    val minimumTorsoHipKneeAngleDegrees: Double? = null,
    val kneePositionControlPercent: Int? = null,
    val torsoRangeControlPercent: Int? = null,
    val neckPositionPercent: Int? = null,
    val maxNeckForwardRatio: Double? = null,
    val floorReturnPercent: Int? = null,
    val maxHipTravelRatio: Double? = null,
) {
    init {
        // The check is case-sensitive: only "LEFT" or "RIGHT" pass, so "left" throws.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        minimumTorsoHipKneeAngleDegrees?.let { require(it in 0.0..180.0) }
        kneePositionControlPercent?.let { require(it in 0..100) }
        torsoRangeControlPercent?.let { require(it in 0..100) }
        neckPositionPercent?.let { require(it in 0..100) }
        maxNeckForwardRatio?.let { require(it in 0.0..10.0) }
        floorReturnPercent?.let { require(it in 0..100) }
        maxHipTravelRatio?.let { require(it in 0.0..10.0) }
    }
}
