/*
 * Holds the results of one deadlift quality analysis as optional values, where null means a value
 * was not measured. Most checks pair a raw measurement (a ratio or an angle in degrees) with a 0
 * to 100 percent score. The init block checks every non-null value against a fixed range and
 * throws IllegalArgumentException on the first one that fails, so no instance can hold an
 * out-of-range value. The generated copy() goes through the same constructor, so copies are
 * checked too.
 */
package com.torvalia.app.model

// Data model for richer deadlift quality analysis.
data class DeadliftQualityMetrics(
    val workingSide: String? = null,
    val maxHingeFlexionDegrees: Double? = null,
    val maxHipDropRatio: Double? = null,
    val rangeControlPercent: Int? = null,

    val minimumBackRoundingAngleDegrees: Double? = null,
    val spineNeutralityPercent: Int? = null,

    val maxNeckForwardRatio: Double? = null,
    val neckPositionPercent: Int? = null,

    val maxKneeToToeOffsetRatio: Double? = null,
    val kneePathControlPercent: Int? = null,

    val maxWeightPathOffsetRatio: Double? = null,
    val barPathControlPercent: Int? = null,

    val maxHipShoulderRiseRatio: Double? = null,
    val hipShoulderSynchronizationPercent: Int? = null,

    val maxShoulderOverBarRatio: Double? = null,
    val shoulderOverBarControlPercent: Int? = null,

    val gripWidthRatio: Double? = null,
    val stanceWidthRatio: Double? = null,
    val gripStanceControlPercent: Int? = null,

    val maxFootPressureOffsetRatio: Double? = null,
    val footPressureControlPercent: Int? = null,

    val maxLockoutHyperextensionDegrees: Double? = null,
    val lockoutControlPercent: Int? = null,

    val maxHipLevelDifferenceRatio: Double? = null,
    val symmetryPercent: Int? = null,

    val maxMovementSpeedRatio: Double? = null,
    val tempoControlPercent: Int? = null,

    val minimumReturnedHipDropRatio: Double? = null,
    val returnControlPercent: Int? = null
) {
    // Keep the data model safe so invalid constructed values fail fast.
    init {
        // Only the exact uppercase strings pass, so "left" is rejected; require here has no
        // message, so the exception does not say which field failed.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT", "BILATERAL"))
        // The degree fields use the inclusive range 0.0 to 180.0, so 180.0 passes and 180.1 fails;
        // NaN also fails because both range comparisons are false for it.
        require(maxHingeFlexionDegrees == null || maxHingeFlexionDegrees in 0.0..180.0)
        // The ratio fields are limited to 0.0 through 10.0 inclusive, which rejects any negative
        // ratio.
        require(maxHipDropRatio == null || maxHipDropRatio in 0.0..10.0)
        // The percent scores are Ints checked against 0 through 100 inclusive, so a score of 101
        // throws.
        require(rangeControlPercent == null || rangeControlPercent in 0..100)

        require(minimumBackRoundingAngleDegrees == null || minimumBackRoundingAngleDegrees in 0.0..180.0)
        require(spineNeutralityPercent == null || spineNeutralityPercent in 0..100)

        require(maxNeckForwardRatio == null || maxNeckForwardRatio in 0.0..10.0)
        require(neckPositionPercent == null || neckPositionPercent in 0..100)

        require(maxKneeToToeOffsetRatio == null || maxKneeToToeOffsetRatio in 0.0..10.0)
        require(kneePathControlPercent == null || kneePathControlPercent in 0..100)

        require(maxWeightPathOffsetRatio == null || maxWeightPathOffsetRatio in 0.0..10.0)
        require(barPathControlPercent == null || barPathControlPercent in 0..100)

        require(maxHipShoulderRiseRatio == null || maxHipShoulderRiseRatio in 0.0..10.0)
        require(hipShoulderSynchronizationPercent == null || hipShoulderSynchronizationPercent in 0..100)

        require(maxShoulderOverBarRatio == null || maxShoulderOverBarRatio in 0.0..10.0)
        require(shoulderOverBarControlPercent == null || shoulderOverBarControlPercent in 0..100)

        // Grip width and stance width are two measurements that share one score; each is
        // range-checked on its own, and no relation between them is enforced.
        require(gripWidthRatio == null || gripWidthRatio in 0.0..10.0)
        require(stanceWidthRatio == null || stanceWidthRatio in 0.0..10.0)
        require(gripStanceControlPercent == null || gripStanceControlPercent in 0..100)

        require(maxFootPressureOffsetRatio == null || maxFootPressureOffsetRatio in 0.0..10.0)
        require(footPressureControlPercent == null || footPressureControlPercent in 0..100)

        require(maxLockoutHyperextensionDegrees == null || maxLockoutHyperextensionDegrees in 0.0..180.0)
        require(lockoutControlPercent == null || lockoutControlPercent in 0..100)

        require(maxHipLevelDifferenceRatio == null || maxHipLevelDifferenceRatio in 0.0..10.0)
        require(symmetryPercent == null || symmetryPercent in 0..100)

        require(maxMovementSpeedRatio == null || maxMovementSpeedRatio in 0.0..10.0)
        require(tempoControlPercent == null || tempoControlPercent in 0..100)

        // Each field is checked on its own, so a score may be set while its paired measurement
        // stays null, or the other way round.
        require(minimumReturnedHipDropRatio == null || minimumReturnedHipDropRatio in 0.0..10.0)
        require(returnControlPercent == null || returnControlPercent in 0..100)
    }
}
