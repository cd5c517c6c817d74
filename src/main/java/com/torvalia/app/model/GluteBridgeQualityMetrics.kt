/*
 * Holds optional measurements for one glute-bridge set and checks their ranges when the object is
 * built. Every field defaults to null, and a null field skips its check, so any subset can be
 * given. A non-null value outside its range makes require throw IllegalArgumentException.
 */
package com.torvalia.app.model

data class GluteBridgeQualityMetrics(
    val workingSide: String? = null,
    val maxHipLiftRatio: Double? = null,
    val hipLiftControlPercent: Int? = null,
    val maxHipAngleDegrees: Double? = null,
    val hipExtensionControlPercent: Int? = null,
    val minimumKneeAngleDegrees: Double? = null,
    val maximumKneeAngleDegrees: Double? = null,
    val kneeAngleControlPercent: Int? = null,
    val kneeTrackingPercent: Int? = null,
    val maxKneeToAnkleOffsetRatio: Double? = null,
    val returnControlPercent: Int? = null,
    val minimumReturnedHipLiftRatio: Double? = null
) {
    /**
     * The checks run in declaration order, so the first bad field raises the exception; copy()
     * runs them again.
     */
    init {
        // Only the exact uppercase strings LEFT and RIGHT pass, so "left" throws.
        workingSide?.let { require(it in setOf("LEFT", "RIGHT")) }
        maxHipLiftRatio?.let { require(it in 0.0..10.0) }
        hipLiftControlPercent?.let { require(it in 0..100) }
        maxHipAngleDegrees?.let { require(it in 0.0..180.0) }
        hipExtensionControlPercent?.let { require(it in 0..100) }
        // Each knee angle is checked on its own, so a minimum of 120.0 with a maximum of 90.0
        // still passes.
        minimumKneeAngleDegrees?.let { require(it in 0.0..180.0) }
        maximumKneeAngleDegrees?.let { require(it in 0.0..180.0) }
        kneeAngleControlPercent?.let { require(it in 0..100) }
        kneeTrackingPercent?.let { require(it in 0..100) }
        maxKneeToAnkleOffsetRatio?.let { require(it in 0.0..10.0) }
        returnControlPercent?.let { require(it in 0..100) }
        minimumReturnedHipLiftRatio?.let { require(it in 0.0..10.0) }
    }
}
