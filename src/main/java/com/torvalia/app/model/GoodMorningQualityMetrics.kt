/*
 * Holds optional measurements, where null means the metric is absent, and checks each non-null
 * value against its range when an instance is built.
 */
package com.torvalia.app.model

data class GoodMorningQualityMetrics(
    val hingeFlexionDegrees: Double? = null,
    val maxTorsoLeanDegrees: Double? = null,
    val spineNeutralityPercent: Int? = null,
    val neckPositionPercent: Int? = null,
    val kneeControlPercent: Int? = null,
    val maxHipShiftRatio: Double? = null,
    val maxWeightPathOffsetRatio: Double? = null
) {
    /**
     * Bounds are inclusive: 180.0 degrees or 100 percent passes, but 180.5 or 101 makes require
     * throw IllegalArgumentException, so no instance is created.
     */
    init {
        hingeFlexionDegrees?.let { require(it in 0.0..180.0) }
        maxTorsoLeanDegrees?.let { require(it in 0.0..180.0) }
        spineNeutralityPercent?.let { require(it in 0..100) }
        neckPositionPercent?.let { require(it in 0..100) }
        kneeControlPercent?.let { require(it in 0..100) }
        maxHipShiftRatio?.let { require(it in 0.0..10.0) }
        maxWeightPathOffsetRatio?.let { require(it in 0.0..10.0) }
    }
}
