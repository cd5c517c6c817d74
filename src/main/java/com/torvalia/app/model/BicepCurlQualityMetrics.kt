/*
 * Holds optional biceps-curl quality readings, where null means a reading is absent, and
 * range-checks every non-null value when the object is built.
 */
package com.torvalia.app.model

/**
 * Optional biceps-curl quality metrics; angles are in degrees (0..180), controls in percent (0..100).
 */
data class BicepCurlQualityMetrics(
    val workingSide: String? = null,
    val minimumElbowFlexionDegrees: Double? = null,
    val maxElbowExtensionDegrees: Double? = null,
    val elbowPathControlPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val armSymmetryPercent: Int? = null,
    val maxElbowDriftDegrees: Double? = null,
) {
    /**
     * Each check lets null through and throws IllegalArgumentException otherwise, so copy() with a
     * bad value also throws. Bounds are inclusive: 180.0 passes and 180.1 fails.
     */
    init {
        // The match is exact and case-sensitive, so "left" is rejected.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        require(minimumElbowFlexionDegrees == null || minimumElbowFlexionDegrees in 0.0..180.0)
        require(maxElbowExtensionDegrees == null || maxElbowExtensionDegrees in 0.0..180.0)
        require(elbowPathControlPercent == null || elbowPathControlPercent in 0..100)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        require(armSymmetryPercent == null || armSymmetryPercent in 0..100)
        require(maxElbowDriftDegrees == null || maxElbowDriftDegrees in 0.0..180.0)
    }
}
