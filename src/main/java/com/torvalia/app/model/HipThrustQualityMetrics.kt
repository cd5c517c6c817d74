/*
 * Holds optional hip thrust set results, pairing raw ratio and angle extremes with 0–100 control
 * percentages, and rejects out-of-range values when built. A null field means not measured and
 * skips its check.
 */
package com.torvalia.app.model

data class HipThrustQualityMetrics(
    val workingSide: String? = null,
    val maxHipLiftRatio: Double? = null,
    val hipLiftControlPercent: Int? = null,
    val maxHipAngleDegrees: Double? = null,
    val lockoutControlPercent: Int? = null,
    val minimumKneeAngleDegrees: Double? = null,
    val maximumKneeAngleDegrees: Double? = null,
    val kneeAngleControlPercent: Int? = null,
    val maxKneeToAnkleOffsetRatio: Double? = null,
    val kneeTrackingPercent: Int? = null,
    val maxFootPressureOffsetRatio: Double? = null,
    val footPressureControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val tempoControlPercent: Int? = null,
    val minimumReturnedHipLiftRatio: Double? = null,
    val returnControlPercent: Int? = null
) {
    /**
     * Each require throws IllegalArgumentException when it fails, so no instance holds a bad
     * value; copy() calls the same constructor and is checked too.
     */
    init {
        // Because && binds tighter than ||, this accepts null or exactly "LEFT" or "RIGHT"; the
        // match is case-sensitive, so "left" throws.
        require(workingSide != null && workingSide in setOf("LEFT", "RIGHT") || workingSide == null)

        // Ratio fields accept 0.0 to 10.0 inclusive; NaN and infinities fail.
        maxHipLiftRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        // Percent fields accept 0 through 100 inclusive.
        hipLiftControlPercent?.let {
            require(it in 0..100)
        }

        // Angle fields accept 0.0 to 180.0 inclusive, so 180.0 passes and 180.1 throws.
        maxHipAngleDegrees?.let {
            require(it.isFinite() && it in 0.0..180.0)
        }

        lockoutControlPercent?.let {
            require(it in 0..100)
        }

        // The minimum and maximum knee angles are checked separately, and no order between them is
        // required.
        minimumKneeAngleDegrees?.let {
            require(it.isFinite() && it in 0.0..180.0)
        }

        maximumKneeAngleDegrees?.let {
            require(it.isFinite() && it in 0.0..180.0)
        }

        kneeAngleControlPercent?.let {
            require(it in 0..100)
        }

        maxKneeToAnkleOffsetRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        kneeTrackingPercent?.let {
            require(it in 0..100)
        }

        maxFootPressureOffsetRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        footPressureControlPercent?.let {
            require(it in 0..100)
        }

        maxTorsoAngleDegrees?.let {
            require(it.isFinite() && it in 0.0..180.0)
        }

        torsoControlPercent?.let {
            require(it in 0..100)
        }

        maxMovementSpeedRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        tempoControlPercent?.let {
            require(it in 0..100)
        }

        minimumReturnedHipLiftRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }

        returnControlPercent?.let {
            require(it in 0..100)
        }
    }
}
