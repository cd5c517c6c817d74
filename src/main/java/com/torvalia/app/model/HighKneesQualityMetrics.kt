/*
 * Holds optional quality readings for a high-knees set, where null means the value was not
 * measured. The init block checks each non-null value against an inclusive range and throws
 * IllegalArgumentException on the first one out of range. This holds for copy() too, so every
 * instance carries only in-range values.
 */
package com.torvalia.app.model

data class HighKneesQualityMetrics(
    val workingSide: String? = null,
    val maxKneeDriveRatio: Double? = null,
    val minimumRaisedKneeDriveRatio: Double? = null,
    val maxOppositeKneeDriveRatio: Double? = null,
    val kneeHeightControlPercent: Int? = null,
    val singleKneeControlPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val maxTorsoLeanDegrees: Double? = null,
    val kneePathControlPercent: Int? = null,
    val maxKneeToAnkleOffsetRatio: Double? = null,
    val maxHipTravelRatio: Double? = null
) {
    init {
        // The side match is exact and case-sensitive, so "left" or "Left" is rejected.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        require(maxKneeDriveRatio == null || maxKneeDriveRatio in 0.0..10.0)
        require(minimumRaisedKneeDriveRatio == null || minimumRaisedKneeDriveRatio in 0.0..10.0)
        require(maxOppositeKneeDriveRatio == null || maxOppositeKneeDriveRatio in 0.0..10.0)
        require(kneeHeightControlPercent == null || kneeHeightControlPercent in 0..100)
        require(singleKneeControlPercent == null || singleKneeControlPercent in 0..100)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        // Degrees may reach 180.0, while ratios stop at 10.0 and percents at 100.
        require(maxTorsoLeanDegrees == null || maxTorsoLeanDegrees in 0.0..180.0)
        require(kneePathControlPercent == null || kneePathControlPercent in 0..100)
        require(maxKneeToAnkleOffsetRatio == null || maxKneeToAnkleOffsetRatio in 0.0..10.0)
        require(maxHipTravelRatio == null || maxHipTravelRatio in 0.0..10.0)
    }
}
