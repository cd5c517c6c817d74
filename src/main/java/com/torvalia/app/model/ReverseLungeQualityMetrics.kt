/*
 * Holds optional reverse-lunge measurements and checks each present value against fixed bounds on
 * construction, so no instance can exist with an out-of-range field.
 */
package com.torvalia.app.model

data class ReverseLungeQualityMetrics(
    val leadingSide: String? = null,
    val leadKneeFlexionDegrees: Double? = null,
    val rearKneeFlexionDegrees: Double? = null,
    val leadKneeTrackingPercent: Int? = null,
    val rearKneeControlPercent: Int? = null,
    val hipLevelPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val stanceLengthRatio: Double? = null,
    val frontFootStabilityPercent: Int? = null
) {
    /**
     * A failed check throws IllegalArgumentException, including from copy(); a null field always
     * passes, so an instance with every field left at its default is valid.
     */
    init {
        // The match is case-sensitive, so "left" fails.
        require(leadingSide == null || leadingSide in setOf("LEFT", "RIGHT"))
        // Bounds are inclusive: 0.0 and 180.0 both pass.
        require(leadKneeFlexionDegrees == null || leadKneeFlexionDegrees.isFinite() && leadKneeFlexionDegrees in 0.0..180.0)
        require(rearKneeFlexionDegrees == null || rearKneeFlexionDegrees.isFinite() && rearKneeFlexionDegrees in 0.0..180.0)
        require(leadKneeTrackingPercent == null || leadKneeTrackingPercent in 0..100)
        require(rearKneeControlPercent == null || rearKneeControlPercent in 0..100)
        require(hipLevelPercent == null || hipLevelPercent in 0..100)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        // The ratio may be 0.0 through 10.0 inclusive, so 10.5 throws.
        require(stanceLengthRatio == null || stanceLengthRatio.isFinite() && stanceLengthRatio in 0.0..10.0)
        require(frontFootStabilityPercent == null || frontFootStabilityPercent in 0..100)
    }
}
