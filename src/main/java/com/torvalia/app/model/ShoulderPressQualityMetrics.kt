/*
 * Holds optional shoulder-press form measurements and rejects out-of-range values at construction:
 * a null field skips its check, and any non-null field outside its inclusive range makes the init
 * block throw IllegalArgumentException.
 */
package com.torvalia.app.model

data class ShoulderPressQualityMetrics(
    val workingSide: String? = null,
    val maxWristLiftRatio: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val torsoControlPercent: Int? = null,
    val wristStackControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val maxWristLateralOffsetRatio: Double? = null
) {
    /**
     * Checks run in field order and stop at the first failure; torsoControlPercent = 100 passes,
     * 101 throws.
     */
    init {
        // Only the exact uppercase strings LEFT and RIGHT pass; "left" throws.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        // This ratio may be negative, unlike the lateral offset ratio below, which starts at 0.0.
        require(maxWristLiftRatio == null || maxWristLiftRatio in -10.0..10.0)
        require(maxElbowExtensionDegrees == null || maxElbowExtensionDegrees in 0.0..180.0)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        require(wristStackControlPercent == null || wristStackControlPercent in 0..100)
        require(armSymmetryPercent == null || armSymmetryPercent in 0..100)
        require(maxWristLateralOffsetRatio == null || maxWristLateralOffsetRatio in 0.0..10.0)
    }
}
