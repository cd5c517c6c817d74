/*
 * Holds optional results for one Romanian deadlift evaluation, pairing raw measurements in degrees
 * or ratios with 0–100 percentage scores. Every field defaults to null, and the init block rejects
 * any non-null value outside its range, so a constructed instance holds only nulls or in-range
 * values.
 */
package com.torvalia.app.model

/**
 * As a data class, copy() also runs the init block, so changing a field through copy(...) is
 * validated like construction.
 */
data class RomanianDeadliftQualityMetrics(
    val workingSide: String? = null,
    val maxHingeFlexionDegrees: Double? = null,
    val rangeControlPercent: Int? = null,
    val minimumBackRoundingAngleDegrees: Double? = null,
    val spineNeutralityPercent: Int? = null,
    val maxNeckForwardRatio: Double? = null,
    val neckPositionPercent: Int? = null,
    val maxKneeToHipMovementRatio: Double? = null,
    val kneeControlPercent: Int? = null,
    val maxHipShiftRatio: Double? = null,
    val hipCenteringPercent: Int? = null,
    val maxWeightPathOffsetRatio: Double? = null,
    val weightPathControlPercent: Int? = null,
    val maxFootPressureOffsetRatio: Double? = null,
    val footPressureControlPercent: Int? = null,
    val maxHipAngleDifferenceDegrees: Double? = null,
    val maxKneeAngleDifferenceDegrees: Double? = null,
    val maxHipLevelDifferenceRatio: Double? = null,
    val symmetryPercent: Int? = null,
    val maxMovementSpeedRatio: Double? = null,
    val tempoControlPercent: Int? = null,
    val minimumReturnedHingeFlexionDegrees: Double? = null,
    val returnControlPercent: Int? = null,
) {
    /**
     * Null fields skip their check; a failed require throws IllegalArgumentException. Ranges are
     * inclusive, so 100 passes and 101 throws.
     */
    init {
        // Matching is exact and case-sensitive, so "left" is rejected.
        require(workingSide == null || workingSide in setOf("LEFT", "RIGHT", "BILATERAL"))
        // NaN also fails, since range containment uses >= and <=, both false for NaN.
        maxHingeFlexionDegrees?.let { require(it in 0.0..180.0) }
        rangeControlPercent?.let { require(it in 0..100) }
        minimumBackRoundingAngleDegrees?.let { require(it in 0.0..180.0) }
        spineNeutralityPercent?.let { require(it in 0..100) }
        // Every ratio field shares the 0.0..10.0 bound: 10.0 passes, 10.01 throws.
        maxNeckForwardRatio?.let { require(it in 0.0..10.0) }
        neckPositionPercent?.let { require(it in 0..100) }
        maxKneeToHipMovementRatio?.let { require(it in 0.0..10.0) }
        kneeControlPercent?.let { require(it in 0..100) }
        maxHipShiftRatio?.let { require(it in 0.0..10.0) }
        hipCenteringPercent?.let { require(it in 0..100) }
        maxWeightPathOffsetRatio?.let { require(it in 0.0..10.0) }
        weightPathControlPercent?.let { require(it in 0..100) }
        maxFootPressureOffsetRatio?.let { require(it in 0.0..10.0) }
        footPressureControlPercent?.let { require(it in 0..100) }
        maxHipAngleDifferenceDegrees?.let { require(it in 0.0..180.0) }
        maxKneeAngleDifferenceDegrees?.let { require(it in 0.0..180.0) }
        maxHipLevelDifferenceRatio?.let { require(it in 0.0..10.0) }
        symmetryPercent?.let { require(it in 0..100) }
        maxMovementSpeedRatio?.let { require(it in 0.0..10.0) }
        tempoControlPercent?.let { require(it in 0..100) }
        minimumReturnedHingeFlexionDegrees?.let { require(it in 0.0..180.0) }
        returnControlPercent?.let { require(it in 0..100) }
    }
}
