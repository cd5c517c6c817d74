/*
 * Holds optional jumping jack quality figures and rejects any present value outside its range as
 * soon as it is constructed.
 */
package com.torvalia.app.model

data class JumpingJackQualityMetrics(
    val minimumArmLiftAtOpenRatio: Double? = null,
    val maxArmLiftRatio: Double? = null,
    val maxAnkleSpreadRatio: Double? = null,
    val armOpenControlPercent: Int? = null,
    val footOpenControlPercent: Int? = null,
    val armFootSynchronizationPercent: Int? = null,
    val torsoControlPercent: Int? = null,
    val maxTorsoLeanDegrees: Double? = null,
    val maxHipTravelRatio: Double? = null
) {
    /**
     * Null means not measured and always passes; a present value outside its range makes
     * construction throw IllegalArgumentException. Arm lift ratios may be negative (-10..10).
     */
    init {
        // The range is signed because a lift ratio goes negative when the wrist sits below its
        // reference height, so -0.3 passes and -12.0 throws.
        require(minimumArmLiftAtOpenRatio == null || minimumArmLiftAtOpenRatio in -10.0..10.0)
        require(maxArmLiftRatio == null || maxArmLiftRatio in -10.0..10.0)
        // Spread, travel and lean are magnitudes starting at 0, so a lean of 190.0 fails because
        // the range ends at 180.
        require(maxAnkleSpreadRatio == null || maxAnkleSpreadRatio in 0.0..10.0)
        // The four percentages are whole numbers from 0 to 100 inclusive, and 101 throws.
        require(armOpenControlPercent == null || armOpenControlPercent in 0..100)
        require(footOpenControlPercent == null || footOpenControlPercent in 0..100)
        require(armFootSynchronizationPercent == null || armFootSynchronizationPercent in 0..100)
        require(torsoControlPercent == null || torsoControlPercent in 0..100)
        require(maxTorsoLeanDegrees == null || maxTorsoLeanDegrees in 0.0..180.0)
        require(maxHipTravelRatio == null || maxHipTravelRatio in 0.0..10.0)
    }
}
