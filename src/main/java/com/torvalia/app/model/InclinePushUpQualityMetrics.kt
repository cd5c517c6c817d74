/*
 * Holds optional incline push-up readings; init throws IllegalArgumentException for out-of-range
 * values.
 */
package com.torvalia.app.model

data class InclinePushUpQualityMetrics(
    val workingSide: String? = null,
    val wristSupportHeightRatio: Double? = null,
    val supportHeightControlPercent: Int? = null
) {
    init {
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT"))
        // This ratio may be negative, down to -10.0.
        require(wristSupportHeightRatio == null || wristSupportHeightRatio in -10.0..10.0)
        require(supportHeightControlPercent == null || supportHeightControlPercent in 0..100)
    }
}
