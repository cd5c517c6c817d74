/*
 * Holds optional step-up quality readings, where null means not measured; the init block throws
 * IllegalArgumentException for any present value outside its range.
 */
package com.torvalia.app.model

data class StepUpQualityMetrics(
    val workingSide: String? = null,
    val maxKneeDriveRatio: Double? = null,
    val maxHipRiseRatio: Double? = null,
    val kneeTrackingPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val footStabilityPercent: Int? = null,
) {
    init {
        // Side must be exactly "LEFT" or "RIGHT", case-sensitive, so "left" is rejected.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        require(maxKneeDriveRatio == null || maxKneeDriveRatio in 0.0..10.0)
        require(maxHipRiseRatio == null || maxHipRiseRatio in 0.0..10.0)
        require(kneeTrackingPercent == null || kneeTrackingPercent in 0..100)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        require(footStabilityPercent == null || footStabilityPercent in 0..100)
    }
}
