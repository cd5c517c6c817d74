/*
 * Holds optional posture-quality measurements for one squat record, validated at construction like
 * the sit-up metrics: a null skips its check, and a present value must lie in its inclusive range.
 */
package com.torvalia.app.model

/** 深蹲單次完整記錄的姿態品質指標。 */
data class SquatQualityMetrics(
    val depthDropRatio: Double? = null,
    val kneeTrackingPercent: Int? = null,
    val footStabilityPercent: Int? = null,
    val maxTorsoLeanDegrees: Double? = null,
    val stanceWidthRatio: Double? = null,
    val toeAngleDifferenceDegrees: Double? = null,
    val toeOutAngleDegrees: Double? = null,
) {
    init {
        // For example, a depthDropRatio of 1.0 passes, while 1.01 throws.
        depthDropRatio?.let { require(it in 0.0..1.0) }
        kneeTrackingPercent?.let { require(it in 0..100) }
        footStabilityPercent?.let { require(it in 0..100) }
        maxTorsoLeanDegrees?.let { require(it in 0.0..180.0) }
        stanceWidthRatio?.let { require(it in 0.0..10.0) }
        toeAngleDifferenceDegrees?.let { require(it in 0.0..180.0) }
        toeOutAngleDegrees?.let { require(it in 0.0..180.0) }
    }
}
