/*
 * Holds optional push-up measurements and rejects out-of-range values at construction, so every
 * field of an instance is either null or within its range.
 */
package com.torvalia.app.model

data class PushUpQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val bodyLineControlPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val wristStackControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
) {
    init {
        // Side must be exactly the uppercase string LEFT or RIGHT; null skips the check.
        workingSide?.let { require(it in setOf("LEFT", "RIGHT")) }
        minimumElbowAngleDegrees?.let { require(it in 0.0..180.0) }
        maxElbowExtensionDegrees?.let { require(it in 0.0..180.0) }
        bodyLineControlPercent?.let { require(it in 0..100) }
        torsoControlPercent?.let { require(it in 0..100) }
        wristStackControlPercent?.let { require(it in 0..100) }
        // Ratio accepts 0 to 10 inclusive; for example, 10.5 throws IllegalArgumentException.
        maxWristLateralOffsetRatio?.let { require(it in 0.0..10.0) }
    }
}
