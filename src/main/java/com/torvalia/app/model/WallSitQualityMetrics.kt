/*
 * Carries optional wall sit form scores, pairing percentages with worst deviations in degrees or
 * ratios. The init block checks each non-null field against its range, so every built instance,
 * including one made by copy, holds only in-range values.
 */
package com.torvalia.app.model

data class WallSitQualityMetrics(
    val workingSide: String? = null,
    val kneeAngleControlPercent: Int? = null,
    val maxKneeAngleDeviationDegrees: Double? = null,
    val hipAngleControlPercent: Int? = null,
    val maxHipAngleDeviationDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxTorsoLeanDegrees: Double? = null,
    val hipStabilityPercent: Int? = null,
    val maxHipTravelRatio: Double? = null,
    val kneeAnkleAlignmentPercent: Int? = null,
    val maxKneeToAnkleOffsetRatio: Double? = null
) {
    /**
     * A failing require throws IllegalArgumentException; for example kneeAngleControlPercent = 101
     * falls outside 0..100 and construction fails.
     */
    init {
        // Matching is case-sensitive, so "left" is rejected.
        workingSide?.let { require(it in setOf("LEFT", "RIGHT")) }
        kneeAngleControlPercent?.let { require(it in 0..100) }
        maxKneeAngleDeviationDegrees?.let { require(it in 0.0..180.0) }
        hipAngleControlPercent?.let { require(it in 0..100) }
        maxHipAngleDeviationDegrees?.let { require(it in 0.0..180.0) }
        torsoControlPercent?.let { require(it in 0..100) }
        maxTorsoLeanDegrees?.let { require(it in 0.0..180.0) }
        hipStabilityPercent?.let { require(it in 0..100) }
        // Ratio fields cap at 10.0, unlike the 180-degree angle bounds.
        maxHipTravelRatio?.let { require(it in 0.0..10.0) }
        kneeAnkleAlignmentPercent?.let { require(it in 0..100) }
        maxKneeToAnkleOffsetRatio?.let { require(it in 0.0..10.0) }
    }
}
