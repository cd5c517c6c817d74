/*
 * Holds optional front-raise quality readings and validates each one once, at construction. Every
 * property defaults to null, and a null value skips its check, so a partly measured result can
 * still be built. Any out-of-range value makes the constructor throw IllegalArgumentException.
 */
package com.torvalia.app.model

data class FrontRaiseQualityMetrics(
    val workingSide: String? = null,
    val maxWristLiftRatio: Double? = null,
    val minimumWristLiftAtTopRatio: Double? = null,
    val shoulderHeightControlPercent: Int? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val elbowControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val wristPathControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val tempoControlPercent: Int? = null,
    val returnControlPercent: Int? = null,
) {
    init {
        // The side must match one of three exact uppercase strings, so "left" fails.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT", "BILATERAL"))
        maxWristLiftRatio?.let {
            // Lift ratios may be negative, so the range is -10 to 10, and NaN or an infinity
            // fails.
            require(it.isFinite() && it in -10.0..10.0)
        }
        minimumWristLiftAtTopRatio?.let {
            require(it.isFinite() && it in -10.0..10.0)
        }
        shoulderHeightControlPercent?.let {
            // Every percent score must be 0 to 100 inclusive.
            require(it in 0..100)
        }
        minimumElbowAngleDegrees?.let {
            // Angles are limited to 0 through 180 degrees.
            require(it.isFinite() && it in 0.0..180.0)
        }
        elbowControlPercent?.let {
            require(it in 0..100)
        }
        maxTorsoAngleDegrees?.let {
            require(it.isFinite() && it in 0.0..180.0)
        }
        torsoControlPercent?.let {
            require(it in 0..100)
        }
        maxWristLateralOffsetRatio?.let {
            // Unlike the lift ratios, offset and speed ratios cannot be negative.
            require(it.isFinite() && it in 0.0..10.0)
        }
        wristPathControlPercent?.let {
            require(it in 0..100)
        }
        armSymmetryPercent?.let {
            require(it in 0..100)
        }
        maxMovementSpeedRatio?.let {
            require(it.isFinite() && it in 0.0..10.0)
        }
        tempoControlPercent?.let {
            require(it in 0..100)
        }
        returnControlPercent?.let {
            require(it in 0..100)
        }
    }
}
