/*
 * Holds the quality measurements of a dumbbell row, with every field optional, and refuses to
 * build an instance holding an out-of-range value. The init block checks all sixteen fields in
 * turn: a null passes, angles must be finite and within 0 to 180 degrees, ratios have their own
 * bounds, and percentages must lie in 0 to 100. Because require throws IllegalArgumentException, a
 * bad value stops construction, and copy() runs the same checks.
 */
package com.torvalia.app.model

data class DumbbellRowQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowAngleDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val pullRangeControlPercent: Int? = null,
    val maxUpperArmTorsoAngleDegrees: Double? = null,
    val maxElbowPathDeviationDegrees: Double? = null,
    val elbowPathControlPercent: Int? = null,
    val maxTorsoAngleDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val maxWristLiftRatio: Double? = null,
    val maxWristLateralOffsetRatio: Double? = null,
    val wristStackControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val tempoControlPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val returnControlPercent: Int? = null
) {
    init {
        // The match is exact and case-sensitive, so "left" or "Left" fails.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        // The finiteness check comes first, so NaN and infinite values fail even before the range
        // is tested.
        require(minimumElbowAngleDegrees == null || minimumElbowAngleDegrees.isFinite())
        minimumElbowAngleDegrees?.let {
            require(it in 0.0..180.0)
        }
        require(maxElbowExtensionDegrees == null || maxElbowExtensionDegrees.isFinite())
        maxElbowExtensionDegrees?.let {
            require(it in 0.0..180.0)
        }
        // Both ends are inclusive: 0 and 100 pass, while 101 or -1 throws.
        pullRangeControlPercent?.let {
            require(it in 0..100)
        }
        require(maxUpperArmTorsoAngleDegrees == null || maxUpperArmTorsoAngleDegrees.isFinite())
        maxUpperArmTorsoAngleDegrees?.let {
            require(it in 0.0..180.0)
        }
        require(maxElbowPathDeviationDegrees == null || maxElbowPathDeviationDegrees.isFinite())
        maxElbowPathDeviationDegrees?.let {
            require(it in 0.0..180.0)
        }
        elbowPathControlPercent?.let {
            require(it in 0..100)
        }
        require(maxTorsoAngleDegrees == null || maxTorsoAngleDegrees.isFinite())
        maxTorsoAngleDegrees?.let {
            require(it in 0.0..180.0)
        }
        torsoControlPercent?.let {
            require(it in 0..100)
        }
        require(maxWristLiftRatio == null || maxWristLiftRatio.isFinite())
        maxWristLiftRatio?.let {
            // This is the only field allowed to go negative, anywhere from -10.0 to 10.0.
            require(it in -10.0..10.0)
        }
        require(maxWristLateralOffsetRatio == null || maxWristLateralOffsetRatio.isFinite())
        maxWristLateralOffsetRatio?.let {
            // A lateral offset ratio is limited to 0.0 through 10.0, so any negative value throws.
            require(it in 0.0..10.0)
        }
        wristStackControlPercent?.let {
            require(it in 0..100)
        }
        armSymmetryPercent?.let {
            require(it in 0..100)
        }
        tempoControlPercent?.let {
            require(it in 0..100)
        }
        require(maxMovementSpeedRatio == null || maxMovementSpeedRatio.isFinite())
        maxMovementSpeedRatio?.let {
            require(it in 0.0..10.0)
        }
        returnControlPercent?.let {
            require(it in 0..100)
        }
    }
}
