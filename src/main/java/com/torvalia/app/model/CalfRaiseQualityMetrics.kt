/*
 * Carries optional calf-raise form scores and the measurements next to them; every field may be
 * null, and each non-null value is range-checked on construction, throwing
 * IllegalArgumentException when out of range.
 */
package com.torvalia.app.model

data class CalfRaiseQualityMetrics(
    val workingSide: String? = null,
    val heelRiseControlPercent: Int? = null,
    val maxHeelRiseRatio: Double? = null,
    val ankleRangeControlPercent: Int? = null,
    val maxAnkleAngleDegrees: Double? = null,
    val kneeExtensionControlPercent: Int? = null,
    val minimumKneeAngleDegrees: Double? = null,
    val returnControlPercent: Int? = null,
    val minimumReturnedHeelRiseRatio: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxTorsoLeanDegrees: Double? = null,
) {
    init {
        // Only the exact uppercase strings LEFT or RIGHT are accepted, so "left" fails.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        heelRiseControlPercent?.let { require(it in 0..100) }
        // Heel-rise ratios may be negative but must lie within -10.0 to 10.0; NaN fails the
        // isFinite check.
        maxHeelRiseRatio?.let { require(it.isFinite() && it in -10.0..10.0) }
        ankleRangeControlPercent?.let { require(it in 0..100) }
        // Angles must lie within 0 to 180 degrees inclusive.
        maxAnkleAngleDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
        kneeExtensionControlPercent?.let { require(it in 0..100) }
        minimumKneeAngleDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
        returnControlPercent?.let { require(it in 0..100) }
        minimumReturnedHeelRiseRatio?.let { require(it.isFinite() && it in -10.0..10.0) }
        torsoControlPercent?.let { require(it in 0..100) }
        maxTorsoLeanDegrees?.let { require(it.isFinite() && it in 0.0..180.0) }
    }
}
