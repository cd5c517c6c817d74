/*
 * Accumulates form statistics for deadlift variants and turns them into percentage scores.
 * recordRomanianDeadliftMetrics folds each RepSample into running Romanian-deadlift maxima and
 * minima and skips non-finite readings. deadliftMetrics reads the conventional-deadlift
 * accumulators and maps each one onto a 0–100 score inside a DeadliftQualityMetrics. Every
 * accumulator starts as NaN, meaning nothing has been measured yet, and any value still non-finite
 * when metrics are built becomes null instead of a score. All state lives in mutable fields of one
 * instance, so samples must be recorded before the metrics that depend on them are read.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DeadliftQualityMetrics
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

class RepQualityTracker {
    /**
     * Reported unchanged as workingSide; a non-null value alone is enough for deadliftMetrics to
     * return an object.
     */
    private var deadliftWorkingSide: String? = null

    /**
     * Becomes true once a sample reaches 45° or more of hinge flexion;
     * recordRomanianDeadliftMetrics never clears it, so only flexion readings after that point can
     * update the returned minimum.
     */
    private var romanianDeadliftBottomSeen: Boolean = false

    /**
     * NaN marks an accumulator with no finite sample yet; every update checks isFinite first, so a
     * NaN reading never replaces a measured value.
     */
    private var maxRomanianDeadliftHingeFlexion: Double = Double.NaN

    private var minimumRomanianDeadliftBackRounding: Double = Double.NaN

    private var maxRomanianDeadliftNeckForward: Double = Double.NaN

    private var maxRomanianDeadliftKneeMovement: Double = Double.NaN

    private var maxRomanianDeadliftHipShift: Double = Double.NaN

    private var maxRomanianDeadliftWeightPath: Double = Double.NaN

    private var maxRomanianDeadliftFootPressure: Double = Double.NaN

    private var maxRomanianDeadliftHipLevelDifference: Double = Double.NaN

    private var maxRomanianDeadliftHipAngleDifference: Double = Double.NaN

    private var maxRomanianDeadliftKneeAngleDifference: Double = Double.NaN

    private var maxRomanianDeadliftMovementSpeed: Double = Double.NaN

    /**
     * Smallest flexion of 20° or less seen after the bottom flag was set; stays NaN unless a
     * sample first went to 45° or deeper and a later one came back to 20° or less.
     */
    private var minimumRomanianDeadliftReturnedHingeFlexion: Double = Double.NaN

    /**
     * Conventional-deadlift accumulators read by deadliftMetrics; each one is turned into a score
     * only if it is finite.
     */
    private var maxDeadliftHingeFlexion: Double = Double.NaN

    private var maxDeadliftHipDrop: Double = Double.NaN

    private var minimumDeadliftBackRounding: Double = Double.NaN

    private var maxDeadliftNeckForward: Double = Double.NaN

    private var maxDeadliftKneeToToeOffset: Double = Double.NaN

    private var maxDeadliftWeightPath: Double = Double.NaN

    private var maxDeadliftHipShoulderRise: Double = Double.NaN

    private var maxDeadliftShoulderOverBar: Double = Double.NaN

    private var maxDeadliftGripWidth: Double = Double.NaN

    private var maxDeadliftStanceWidth: Double = Double.NaN

    private var maxDeadliftFootPressure: Double = Double.NaN

    private var maxDeadliftLockoutHyperextension: Double = Double.NaN

    private var maxDeadliftHipLevelDifference: Double = Double.NaN

    private var maxDeadliftHipAngleDifference: Double = Double.NaN

    private var maxDeadliftKneeAngleDifference: Double = Double.NaN

    private var maxDeadliftMovementSpeed: Double = Double.NaN

    /**
     * Lower is better: deadliftMetrics scores 0 as 100% and 0.06 or more as 0%; 0.03 gives 50%.
     */
    private var minimumDeadliftReturnedHipDrop: Double = Double.NaN

    /**
     * Returns null for a non-deadlift exercise and when nothing was measured. Otherwise each score
     * is a linear penalty clamped to 0..100, so raw values beyond a threshold saturate at 0 or 100
     * instead of leaving that range.
     */
    private fun deadliftMetrics(overallSymmetryPercent: Int?): DeadliftQualityMetrics? {
        if (!isDeadlift()) return null
        // The smallest back angle seen is treated as the worst rounding.
        val backRounding = minimumDeadliftBackRounding
            .takeIf { it.isFinite() }
        // Maps 145° to 0% and 170° to 100%; a minimum of 160° gives (15 / 25) × 100 = 60%.
        val spine = backRounding?.let {
            ((it - 145.0) / 25.0 * 100.0).roundToInt().coerceIn(0, 100)
        }
        // A forward ratio of 0.35 or more scores 0%; 0.07 gives 100 − 20 = 80%.
        val neck = maxDeadliftNeckForward
            .takeIf { it.isFinite() }
            ?.let { (100.0 - it / 0.35 * 100.0).roundToInt().coerceIn(0, 100) }
        // An offset of 0.05 gives 80%; 0.25 or beyond gives 0%.
        val kneePath = maxDeadliftKneeToToeOffset
            .takeIf { it.isFinite() }
            ?.let { (100.0 - it / 0.25 * 100.0).roundToInt().coerceIn(0, 100) }
        val barPath = maxDeadliftWeightPath
            .takeIf { it.isFinite() }
            ?.let { (100.0 - it / 0.35 * 100.0).roundToInt().coerceIn(0, 100) }
        // Ratios up to 1.0 cost nothing and only the excess is penalised, so 1.07 gives 100 −
        // (0.07 / 0.35 × 100) = 80%.
        val synchronization = maxDeadliftHipShoulderRise
            .takeIf { it.isFinite() }
            ?.let { (100.0 - ((it - 1.0).coerceAtLeast(0.0) / 0.35) * 100.0).roundToInt().coerceIn(0, 100) }
        // The first 0.10 is free; 0.16 leaves 0.06 excess, 0.06 / 0.30 is 20%, so the score is
        // 80%.
        val torsoOverBar = maxDeadliftShoulderOverBar
            .takeIf { it.isFinite() }
            ?.let { (100.0 - (((it - 0.10).coerceAtLeast(0.0)) / 0.30) * 100.0).roundToInt().coerceIn(0, 100) }
        // The guard keeps the list below non-empty; the average of an empty list is NaN and
        // roundToInt throws on NaN. Each width is pass or fail, so the result is 0, 50 or 100; a
        // grip of 1.0 inside its range with a stance of 4.0 outside gives 50.
        val gripStance = if (maxDeadliftGripWidth.isFinite() || maxDeadliftStanceWidth.isFinite()) {
            listOfNotNull(
                maxDeadliftGripWidth.takeIf { it.isFinite() }?.let { if (it in 0.25..2.8) 100 else 0 },
                maxDeadliftStanceWidth.takeIf { it.isFinite() }?.let { if (it in 0.55..3.2) 100 else 0 },
            ).average().roundToInt()
        } else {
            null
        }
        // An offset of 0.05 gives 100 − 25 = 75%; 0.20 or more gives 0%.
        val footPressure = maxDeadliftFootPressure
            .takeIf { it.isFinite() }
            ?.let { (100.0 - it / 0.20 * 100.0).roundToInt().coerceIn(0, 100) }
        // Up to 10° of hyperextension is free and 28° or more scores 0%; 19° gives 100 − (9 / 18 ×
        // 100) = 50%.
        val lockout = maxDeadliftLockoutHyperextension
            .takeIf { it.isFinite() }
            ?.let { (100.0 - ((it - 10.0).coerceAtLeast(0.0) / 18.0) * 100.0).roundToInt().coerceIn(0, 100) }
        // Takes the worst available asymmetry score, including the caller's
        // overallSymmetryPercent, which is used without clamping. With a hip gap of 4° (75), a
        // knee gap of 8° (50), a level gap of 0.03 (75) and an overall 90, the result is 50. It is
        // null only when all four are missing.
        val balance = listOfNotNull(
            maxDeadliftHipAngleDifference.takeIf { it.isFinite() }?.let {
                (100.0 - it / 16.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxDeadliftKneeAngleDifference.takeIf { it.isFinite() }?.let {
                (100.0 - it / 16.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxDeadliftHipLevelDifference.takeIf { it.isFinite() }?.let {
                (100.0 - it / 0.12 * 100.0).roundToInt().coerceIn(0, 100)
            },
            overallSymmetryPercent,
        ).minOrNull()
        // A speed ratio up to 0.9 is free and 1.8 or more scores 0%; 1.35 gives 50%.
        val tempo = maxDeadliftMovementSpeed
            .takeIf { it.isFinite() }
            ?.let { (100.0 - (((it - 0.9).coerceAtLeast(0.0) / 0.9) * 100.0)).roundToInt().coerceIn(0, 100) }
        // Raw values are clamped as well, angles to 0..180 and ratios to 0..10.
        // rangeControlPercent rewards depth: 55° of flexion or more scores 100%, and 44° scores
        // 80%.
        return DeadliftQualityMetrics(
            workingSide = deadliftWorkingSide,
            maxHingeFlexionDegrees = maxDeadliftHingeFlexion.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxHipDropRatio = maxDeadliftHipDrop.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            rangeControlPercent = maxDeadliftHingeFlexion
                .takeIf { it.isFinite() }
                ?.let { (it / 55.0 * 100.0).roundToInt().coerceIn(0, 100) },
            minimumBackRoundingAngleDegrees = backRounding?.coerceIn(0.0, 180.0),
            spineNeutralityPercent = spine,
            maxNeckForwardRatio = maxDeadliftNeckForward.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            neckPositionPercent = neck,
            maxKneeToToeOffsetRatio = maxDeadliftKneeToToeOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            kneePathControlPercent = kneePath,
            maxWeightPathOffsetRatio = maxDeadliftWeightPath.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            barPathControlPercent = barPath,
            maxHipShoulderRiseRatio = maxDeadliftHipShoulderRise.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            hipShoulderSynchronizationPercent = synchronization,
            maxShoulderOverBarRatio = maxDeadliftShoulderOverBar.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            shoulderOverBarControlPercent = torsoOverBar,
            gripWidthRatio = maxDeadliftGripWidth.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            stanceWidthRatio = maxDeadliftStanceWidth.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            gripStanceControlPercent = gripStance,
            maxFootPressureOffsetRatio = maxDeadliftFootPressure.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            footPressureControlPercent = footPressure,
            maxLockoutHyperextensionDegrees = maxDeadliftLockoutHyperextension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            lockoutControlPercent = lockout,
            maxHipLevelDifferenceRatio = maxDeadliftHipLevelDifference.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            symmetryPercent = balance,
            maxMovementSpeedRatio = maxDeadliftMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            tempoControlPercent = tempo,
            minimumReturnedHipDropRatio = minimumDeadliftReturnedHipDrop
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minimumDeadliftReturnedHipDrop
                .takeIf { it.isFinite() }
                ?.let { (100.0 - it / 0.06 * 100.0).roundToInt().coerceIn(0, 100) },
        ).takeIf {
            // Only report metrics when at least one value could be measured.
            listOf(
                it.workingSide, it.maxHingeFlexionDegrees, it.maxHipDropRatio,
                it.rangeControlPercent, it.minimumBackRoundingAngleDegrees,
                it.spineNeutralityPercent, it.maxNeckForwardRatio, it.neckPositionPercent,
                it.maxKneeToToeOffsetRatio, it.kneePathControlPercent,
                it.maxWeightPathOffsetRatio, it.barPathControlPercent,
                it.maxHipShoulderRiseRatio, it.hipShoulderSynchronizationPercent,
                it.maxShoulderOverBarRatio, it.shoulderOverBarControlPercent,
                it.gripWidthRatio, it.stanceWidthRatio, it.gripStanceControlPercent,
                it.maxFootPressureOffsetRatio, it.footPressureControlPercent,
                it.maxLockoutHyperextensionDegrees, it.lockoutControlPercent,
                it.maxHipLevelDifferenceRatio, it.symmetryPercent,
                it.maxMovementSpeedRatio, it.tempoControlPercent,
                it.minimumReturnedHipDropRatio, it.returnControlPercent,
            ).any { metric -> metric != null }
        }
    }

    /**
     * Folds one sample into the Romanian-deadlift accumulators. Each metric updates on its own, so
     * a sample with some non-finite readings still contributes its finite ones.
     */
    private fun recordRomanianDeadliftMetrics(sample: RepSample) {
        // Converts the primary angle to flexion as 180° minus the angle, so a primaryAngle of 120°
        // gives 60° of flexion.
        val hingeFlexion = sample.primaryAngle.takeIf { it.isFinite() }?.let {
            (180.0 - it).coerceIn(0.0, 180.0)
        }
        if (hingeFlexion != null) {
            maxRomanianDeadliftHingeFlexion = maxFinite(maxRomanianDeadliftHingeFlexion, hingeFlexion)
            // A primaryAngle of 130° gives 50° of flexion and sets the flag; a later 165° gives
            // 15°, which then counts toward the returned minimum.
            if (hingeFlexion >= 45.0) romanianDeadliftBottomSeen = true
            if (romanianDeadliftBottomSeen && hingeFlexion <= 20.0) {
                minimumRomanianDeadliftReturnedHingeFlexion =
                    if (minimumRomanianDeadliftReturnedHingeFlexion.isFinite()) {
                        min(minimumRomanianDeadliftReturnedHingeFlexion, hingeFlexion)
                    } else {
                        hingeFlexion
                    }
            }
        }
        if (sample.backRoundingAngle.isFinite()) {
            // Follows the same NaN rule as the returned minimum and keeps the lowest back angle
            // seen.
            minimumRomanianDeadliftBackRounding = if (minimumRomanianDeadliftBackRounding.isFinite()) {
                min(minimumRomanianDeadliftBackRounding, sample.backRoundingAngle)
            } else {
                sample.backRoundingAngle
            }
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxRomanianDeadliftNeckForward = maxFinite(maxRomanianDeadliftNeckForward, sample.neckForwardRatio)
        }
        if (sample.kneeToHipMovementRatio.isFinite()) {
            maxRomanianDeadliftKneeMovement = maxFinite(
                maxRomanianDeadliftKneeMovement,
                sample.kneeToHipMovementRatio,
            )
        }
        if (sample.hipCenterShiftRatio.isFinite()) {
            maxRomanianDeadliftHipShift = maxFinite(maxRomanianDeadliftHipShift, sample.hipCenterShiftRatio)
        }
        if (sample.weightPathOffsetRatio.isFinite()) {
            maxRomanianDeadliftWeightPath = maxFinite(
                maxRomanianDeadliftWeightPath,
                sample.weightPathOffsetRatio,
            )
        }
        // Takes the larger absolute heel-toe ratio of the two feet, so a tilt in either direction
        // counts; -0.08 and 0.05 give 0.08. If neither foot is finite, nothing is recorded.
        val footPressureOffset = listOf(sample.leftHeelToeHeightRatio, sample.rightHeelToeHeightRatio)
            .filter { it.isFinite() }
            .maxOfOrNull { abs(it) }
        if (footPressureOffset != null) {
            maxRomanianDeadliftFootPressure = maxFinite(
                maxRomanianDeadliftFootPressure,
                footPressureOffset,
            )
        }
        if (sample.hipLevelDifferenceRatio.isFinite()) {
            maxRomanianDeadliftHipLevelDifference = maxFinite(
                maxRomanianDeadliftHipLevelDifference,
                sample.hipLevelDifferenceRatio,
            )
        }
        // Both sides must be finite, or the difference would be NaN; 150° and 142° record a gap of
        // 8°.
        if (sample.leftHipAngle.isFinite() && sample.rightHipAngle.isFinite()) {
            maxRomanianDeadliftHipAngleDifference = maxFinite(
                maxRomanianDeadliftHipAngleDifference,
                abs(sample.leftHipAngle - sample.rightHipAngle),
            )
        }
        if (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite()) {
            maxRomanianDeadliftKneeAngleDifference = maxFinite(
                maxRomanianDeadliftKneeAngleDifference,
                abs(sample.leftKneeAngle - sample.rightKneeAngle),
            )
        }
        // Keeps the highest movement-speed ratio seen across samples.
        if (sample.movementSpeedRatio.isFinite()) {
            maxRomanianDeadliftMovementSpeed = maxFinite(
                maxRomanianDeadliftMovementSpeed,
                sample.movementSpeedRatio,
            )
        }
    }
}
