/*
 * Holds one crunch assessment where every metric is optional, so a partly measured set can still
 * be built. The init block checks each non-null value against its allowed range, and construction
 * throws IllegalArgumentException on the first one outside it.
 */
package com.torvalia.app.model

data class CrunchQualityMetrics(
    val workingSide: String? = null,
    val minimumTorsoHipKneeAngleDegrees: Double? = null,
    val kneePositionControlPercent: Int? = null,
    val torsoRangeControlPercent: Int? = null,
    val neckPositionPercent: Int? = null,
    val maxNeckForwardRatio: Double? = null,
    val hipStabilityPercent: Int? = null,
    val maxHipTravelRatio: Double? = null,
    val maxMovementSpeedRatio: Double? = null,
    val tempoControlPercent: Int? = null,
    val floorReturnPercent: Int? = null
) {
    init {
        // The side match is exact and case-sensitive, so "left" or "Left" fails.
        require(workingSide == null || workingSide == "LEFT" || workingSide == "RIGHT")
        minimumTorsoHipKneeAngleDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
        kneePositionControlPercent?.let { require(it in 0..100) }
        torsoRangeControlPercent?.let { require(it in 0..100) }
        neckPositionPercent?.let { require(it in 0..100) }
        // Each ratio must be finite and within 0.0 to 10.0, so 10.5 throws while 10.0 passes.
        maxNeckForwardRatio?.let { require(it.isFinite() && it in 0.0..10.0) }
        hipStabilityPercent?.let { require(it in 0..100) }
        maxHipTravelRatio?.let { require(it.isFinite() && it in 0.0..10.0) }
        maxMovementSpeedRatio?.let { require(it.isFinite() && it in 0.0..10.0) }
        tempoControlPercent?.let { require(it in 0..100) }
        floorReturnPercent?.let { require(it in 0..100) }
    }
}
