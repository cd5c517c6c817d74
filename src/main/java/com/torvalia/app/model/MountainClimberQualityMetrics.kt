/*
 * Holds optional quality readings for a mountain-climber movement, and its init block rejects any
 * non-null value outside a fixed range, so every constructed instance holds in-range values. Null
 * means the reading is absent and always passes.
 */
package com.torvalia.app.model

data class MountainClimberQualityMetrics(
    val workingSide: String? = null,
    val maxKneeDriveRatio: Double? = null,
    val minimumRaisedKneeDriveRatio: Double? = null,
    val maxOppositeKneeDriveRatio: Double? = null,
    val kneeHeightControlPercent: Int? = null,
    val singleKneeControlPercent: Int? = null,
    val bodyLineControlPercent: Int? = null,
    val minimumBodyLineAngleDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val hipStabilityPercent: Int? = null,
    val maxHipTravelRatio: Double? = null
) {
    /**
     * Each require throws IllegalArgumentException, so construction and copy() fail fast;
     * kneeHeightControlPercent = 100 passes, 101 throws.
     */
    init {
        // The match is case-sensitive: only the exact strings LEFT and RIGHT pass, so "left"
        // throws.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        require(maxKneeDriveRatio == null || maxKneeDriveRatio in 0.0..10.0)
        require(minimumRaisedKneeDriveRatio == null || minimumRaisedKneeDriveRatio in 0.0..10.0)
        require(maxOppositeKneeDriveRatio == null || maxOppositeKneeDriveRatio in 0.0..10.0)
        require(kneeHeightControlPercent == null || kneeHeightControlPercent in 0..100)
        require(singleKneeControlPercent == null || singleKneeControlPercent in 0..100)
        require(bodyLineControlPercent == null || bodyLineControlPercent in 0..100)
        // Angles are bounded to 0..180 degrees and ratios to 0..10, both ends inclusive.
        require(minimumBodyLineAngleDegrees == null || minimumBodyLineAngleDegrees in 0.0..180.0)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        require(maxTorsoAngleDegrees == null || maxTorsoAngleDegrees in 0.0..180.0)
        require(hipStabilityPercent == null || hipStabilityPercent in 0..100)
        require(maxHipTravelRatio == null || maxHipTravelRatio in 0.0..10.0)
    }
}
