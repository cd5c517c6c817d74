/*
 * Turns running per-sample extremes and sums, kept in NaN-initialised fields, into quality metrics
 * for three exercises: front raise, jumping jack and high knees. Each record method takes a
 * RepSample and only moves a field when the new reading is finite. The first finite reading seeds
 * the field, and later readings widen it with max or min. Each metrics builder returns null when
 * its exercise guard is false, or when every derived field comes out null. So a builder called
 * before any usable sample yields null rather than an all-empty object.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.FrontRaiseQualityMetrics
import com.torvalia.app.model.HighKneesQualityMetrics
import com.torvalia.app.model.JumpingJackQualityMetrics
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Builds the quality metrics for front raise, jumping jack and high knees reps and
// records per-sample maxima and averages. Non-finite values mean "not yet measured".
class RepQualityTracker {
    /**
     * Largest wrist lift seen. Besides its own ratio, it gates returnControlPercent, which is only
     * reported once this is finite.
     */
    private var maxFrontRaiseWristLift = Double.NaN
    private var maxFrontRaiseMinimumWristLift = Double.NaN
    private var minFrontRaiseElbowAngle = Double.NaN
    private var maxFrontRaiseTorsoAngle = Double.NaN
    private var maxFrontRaiseWristLateralOffset = Double.NaN
    private var maxFrontRaiseMovementSpeed = Double.NaN
    /**
     * Symmetry is kept as a running sum and count so the builder can average it. Count zero means
     * no symmetry reading and a null percent.
     */
    private var frontRaiseSymmetrySum = 0.0
    private var frontRaiseSymmetryCount = 0
    /**
     * Stays null until set, and is copied to the metrics as is.
     */
    private var frontRaiseWorkingSide: String? = null
    private var frontRaiseReturnedToStart = false

    /**
     * Returns null when isFrontRaise() is false. Otherwise each percent maps one stored extreme
     * onto a 0–100 scale, rounds it, and clamps it, so scores far out of range become 0 or 100
     * instead of going negative.
     */
    private fun frontRaiseMetrics(): FrontRaiseQualityMetrics? {
        if (!isFrontRaise()) return null
        // Raw ratios are clamped to ±10 so a bad landmark reading cannot produce a huge value.
        // Angles are passed through unclamped.
        val metrics = FrontRaiseQualityMetrics(
            workingSide = frontRaiseWorkingSide,
            maxWristLiftRatio = maxFrontRaiseWristLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            minimumWristLiftAtTopRatio = maxFrontRaiseMinimumWristLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            shoulderHeightControlPercent = maxFrontRaiseMinimumWristLift.takeIf { it.isFinite() }
                ?.let { 100.0 - kotlin.math.abs(0.58 - it) / 0.24 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            minimumElbowAngleDegrees = minFrontRaiseElbowAngle.takeIf { it.isFinite() },
            elbowControlPercent = minFrontRaiseElbowAngle.takeIf { it.isFinite() }
                ?.let { angle -> 100.0 - (125.0 - angle).coerceAtLeast(0.0) / 35.0 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxTorsoAngleDegrees = maxFrontRaiseTorsoAngle.takeIf { it.isFinite() },
            torsoControlPercent = maxFrontRaiseTorsoAngle.takeIf { it.isFinite() }
                ?.let { angle -> 100.0 - angle / 30.0 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxWristLateralOffsetRatio = maxFrontRaiseWristLateralOffset.takeIf { it.isFinite() },
            wristPathControlPercent = maxFrontRaiseWristLateralOffset.takeIf { it.isFinite() }
                ?.let { offset -> 100.0 - offset / 0.35 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            armSymmetryPercent = frontRaiseSymmetryCount.takeIf { it > 0 }
                ?.let { frontRaiseSymmetrySum / it }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxMovementSpeedRatio = maxFrontRaiseMovementSpeed.takeIf { it.isFinite() },
            tempoControlPercent = maxFrontRaiseMovementSpeed.takeIf { it.isFinite() }
                ?.let { speed -> 100.0 - (speed - 0.9).coerceAtLeast(0.0) / 0.9 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            returnControlPercent = maxFrontRaiseWristLift.takeIf { it.isFinite() }
                ?.let { if (frontRaiseReturnedToStart) 100 else 0 },
        )
        // If every field is null, for example when no finite reading was stored and the working
        // side is unset, the whole metrics object is dropped and null is returned.
        return metrics.takeIf {
            listOf(
                it.workingSide,
                it.maxWristLiftRatio,
                it.minimumWristLiftAtTopRatio,
                it.shoulderHeightControlPercent,
                it.minimumElbowAngleDegrees,
                it.elbowControlPercent,
                it.maxTorsoAngleDegrees,
                it.torsoControlPercent,
                it.maxWristLateralOffsetRatio,
                it.wristPathControlPercent,
                it.armSymmetryPercent,
                it.maxMovementSpeedRatio,
                it.tempoControlPercent,
                it.returnControlPercent,
            ).any { value -> value != null }
        }
    }

    /**
     * Jumping jack extremes. The start hip Y and start torso length must both be finite before any
     * hip travel is measured.
     */
    private var maxJumpingJackMinimumArmLift = Double.NaN
    private var maxJumpingJackArmLift = Double.NaN
    private var maxJumpingJackAnkleSpread = Double.NaN
    private var maxJumpingJackTorsoLean = Double.NaN
    private var maxJumpingJackHipTravel = Double.NaN
    private var jumpingJackStartHipY = Double.NaN
    private var jumpingJackStartTorsoLength = Double.NaN
    /**
     * Summed per-sample synchronisation scores, averaged later by dividing by the count.
     */
    private var jumpingJackSynchronizationSum = 0.0
    private var jumpingJackSynchronizationCount = 0

    /**
     * Folds one sample into the jumping jack extremes and the synchronisation sum. Each reading
     * updates only when finite, so a frame with a missing landmark leaves earlier values
     * untouched.
     */
    private fun recordJumpingJackMetrics(sample: RepSample) {
        // Math.min and Math.max return NaN if either argument is NaN, so one missing arm makes
        // both values non-finite and the arm checks below skip this sample.
        val minimumArmLift = minOf(sample.leftArmLiftRatio, sample.rightArmLiftRatio)
        val maximumArmLift = maxOf(sample.leftArmLiftRatio, sample.rightArmLiftRatio)
        if (minimumArmLift.isFinite()) {
            maxJumpingJackMinimumArmLift = if (maxJumpingJackMinimumArmLift.isFinite()) {
                maxOf(maxJumpingJackMinimumArmLift, minimumArmLift)
            } else {
                minimumArmLift
            }
        }
        if (maximumArmLift.isFinite()) {
            maxJumpingJackArmLift = if (maxJumpingJackArmLift.isFinite()) {
                maxOf(maxJumpingJackArmLift, maximumArmLift)
            } else {
                maximumArmLift
            }
        }
        if (sample.ankleSpreadRatio.isFinite()) {
            maxJumpingJackAnkleSpread = if (maxJumpingJackAnkleSpread.isFinite()) {
                maxOf(maxJumpingJackAnkleSpread, sample.ankleSpreadRatio)
            } else {
                sample.ankleSpreadRatio
            }
        }
        // Synchronisation needs both arm and foot readings in the same sample. Each is scaled to
        // an open progress of 0–1: arms are fully open at 0.55 lift and feet at 1.8 spread.
        // Example: lift 0.44 gives 0.8, spread 1.08 gives 0.6, and the score is 100 − 20 = 80.
        if (minimumArmLift.isFinite() && sample.ankleSpreadRatio.isFinite()) {
            val armOpenProgress = (minimumArmLift / 0.55).coerceIn(0.0, 1.0)
            val footOpenProgress = (sample.ankleSpreadRatio / 1.8).coerceIn(0.0, 1.0)
            jumpingJackSynchronizationSum += (100.0 - kotlin.math.abs(armOpenProgress - footOpenProgress) * 100.0)
                .coerceIn(0.0, 100.0)
            jumpingJackSynchronizationCount++
        }
        if (sample.torsoAngle.isFinite()) {
            maxJumpingJackTorsoLean = if (maxJumpingJackTorsoLean.isFinite()) {
                maxOf(maxJumpingJackTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // The torso length floor of 0.001 keeps the division from blowing up when the start torso
        // length is near zero.
        if (
            sample.hipY.isFinite() &&
            jumpingJackStartHipY.isFinite() &&
            jumpingJackStartTorsoLength.isFinite() &&
            jumpingJackStartTorsoLength > 0.001
        ) {
            // Hip travel is the vertical hip shift as a fraction of the start torso length. A 0.05
            // shift with a 0.5 torso gives 0.1.
            val hipTravel = kotlin.math.abs(sample.hipY - jumpingJackStartHipY) / jumpingJackStartTorsoLength
            maxJumpingJackHipTravel = if (maxJumpingJackHipTravel.isFinite()) {
                maxOf(maxJumpingJackHipTravel, hipTravel)
            } else {
                hipTravel
            }
        }
    }

    /**
     * Returns null unless isJumpingJack() holds. The open-control percents scale against the same
     * 0.55 arm and 1.8 ankle targets used for synchronisation: a 0.275 lift or a 0.9 spread scores
     * 50.
     */
    private fun jumpingJackMetrics(): JumpingJackQualityMetrics? {
        if (!isJumpingJack()) return null
        val metrics = JumpingJackQualityMetrics(
            minimumArmLiftAtOpenRatio = maxJumpingJackMinimumArmLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            maxArmLiftRatio = maxJumpingJackArmLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            maxAnkleSpreadRatio = maxJumpingJackAnkleSpread.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            armOpenControlPercent = maxJumpingJackMinimumArmLift.takeIf { it.isFinite() }
                ?.let { armLift -> armLift / 0.55 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            footOpenControlPercent = maxJumpingJackAnkleSpread.takeIf { it.isFinite() }
                ?.let { spread -> spread / 1.8 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            armFootSynchronizationPercent = jumpingJackSynchronizationSum
                .takeIf { jumpingJackSynchronizationCount > 0 && it.isFinite() }
                ?.let { it / jumpingJackSynchronizationCount }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            torsoControlPercent = maxJumpingJackTorsoLean.takeIf { it.isFinite() }
                ?.let { lean -> 100.0 - lean / 30.0 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxTorsoLeanDegrees = maxJumpingJackTorsoLean.takeIf { it.isFinite() },
            maxHipTravelRatio = maxJumpingJackHipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
        )
        // The result is dropped entirely when no field could be derived.
        return metrics.takeIf {
            listOf(
                it.minimumArmLiftAtOpenRatio,
                it.maxArmLiftRatio,
                it.maxAnkleSpreadRatio,
                it.armOpenControlPercent,
                it.footOpenControlPercent,
                it.armFootSynchronizationPercent,
                it.torsoControlPercent,
                it.maxTorsoLeanDegrees,
                it.maxHipTravelRatio,
            ).any { value -> value != null }
        }
    }

    /**
     * High-knees extremes. The raised-drive minimum and the opposite drive only move on samples
     * that count as a raised knee.
     */
    private var maxHighKneesDrive = Double.NaN
    private var minimumHighKneesRaisedDrive = Double.NaN
    private var maxHighKneesOppositeDrive = Double.NaN
    private var maxHighKneesTorsoLean = Double.NaN
    private var maxHighKneesPathOffset = Double.NaN
    private var maxHighKneesHipTravel = Double.NaN
    private var highKneesStartHipY = Double.NaN
    private var highKneesStartTorsoLength = Double.NaN
    private var highKneesWorkingSide: String? = null

    /**
     * Folds one sample into the high-knees extremes. The higher knee of the two is treated as the
     * active one and the lower as the opposite one.
     */
    private fun recordHighKneesMetrics(sample: RepSample) {
        val leftDrive = sample.leftKneeDriveRatio
        val rightDrive = sample.rightKneeDriveRatio
        // Because NaN propagates through maxOf and minOf, both knees must be finite for the sample
        // to count as a drive.
        val activeDrive = maxOf(leftDrive, rightDrive)
        val oppositeDrive = minOf(leftDrive, rightDrive)
        if (activeDrive.isFinite()) {
            maxHighKneesDrive = if (maxHighKneesDrive.isFinite()) maxOf(maxHighKneesDrive, activeDrive) else activeDrive
            // Only drives above the capture threshold count as a raised knee
            if (activeDrive >= 0.42) {
                // Tracks the weakest sample that still passed the raise threshold, so a shallow
                // but qualifying lift lowers the knee height score.
                minimumHighKneesRaisedDrive = if (minimumHighKneesRaisedDrive.isFinite()) {
                    kotlin.math.min(minimumHighKneesRaisedDrive, activeDrive)
                } else {
                    activeDrive
                }
                // Opposite drive is only recorded while a knee is raised, which measures how much
                // the other leg lifts at the same time.
                if (oppositeDrive.isFinite()) {
                    maxHighKneesOppositeDrive = if (maxHighKneesOppositeDrive.isFinite()) {
                        maxOf(maxHighKneesOppositeDrive, oppositeDrive)
                    } else {
                        oppositeDrive
                    }
                }
                // The working side is fixed by the first raised sample and never changes after
                // that. On a tie it goes to LEFT.
                if (highKneesWorkingSide == null) {
                    highKneesWorkingSide = if (leftDrive >= rightDrive) "LEFT" else "RIGHT"
                }
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxHighKneesTorsoLean = if (maxHighKneesTorsoLean.isFinite()) {
                maxOf(maxHighKneesTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // The worse of the two knee-to-ankle offsets is kept, so one drifting leg is enough to
        // lower kneePathControlPercent.
        val pathOffset = maxOf(sample.leftKneeToAnkleOffsetRatio, sample.rightKneeToAnkleOffsetRatio)
        if (pathOffset.isFinite()) {
            maxHighKneesPathOffset = if (maxHighKneesPathOffset.isFinite()) {
                maxOf(maxHighKneesPathOffset, pathOffset)
            } else {
                pathOffset
            }
        }
        // Uses the same near-zero torso guard as the jumping jack version. It only runs once a
        // start hip Y and a start torso length are finite.
        if (
            sample.hipY.isFinite() &&
            highKneesStartHipY.isFinite() &&
            highKneesStartTorsoLength.isFinite() &&
            highKneesStartTorsoLength > 0.001
        ) {
            val hipTravel = kotlin.math.abs(sample.hipY - highKneesStartHipY) / highKneesStartTorsoLength
            maxHighKneesHipTravel = if (maxHighKneesHipTravel.isFinite()) {
                maxOf(maxHighKneesHipTravel, hipTravel)
            } else {
                hipTravel
            }
        }
    }

    /**
     * Returns null unless isHighKnees() holds.
     */
    private fun highKneesMetrics(): HighKneesQualityMetrics? {
        if (!isHighKnees()) return null
        // Worked scores: the knee height target is 0.54, so the 0.42 threshold alone gives 78.
        // Single-knee control is 100 while the opposite drive stays at or below 0.40, 50 at 0.50,
        // and 0 at 0.60. The torso uses a 25° scale, so 12.5° gives 50. The knee path uses 0.35,
        // so an offset of 0.175 gives 50.
        val metrics = HighKneesQualityMetrics(
            workingSide = highKneesWorkingSide,
            maxKneeDriveRatio = maxHighKneesDrive.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            minimumRaisedKneeDriveRatio = minimumHighKneesRaisedDrive.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            maxOppositeKneeDriveRatio = maxHighKneesOppositeDrive.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            kneeHeightControlPercent = minimumHighKneesRaisedDrive.takeIf { it.isFinite() }
                ?.let { drive -> drive / 0.54 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            singleKneeControlPercent = maxHighKneesOppositeDrive.takeIf { it.isFinite() }
                ?.let { opposite -> 100.0 - (opposite - 0.40).coerceAtLeast(0.0) / 0.20 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            torsoControlPercent = maxHighKneesTorsoLean.takeIf { it.isFinite() }
                ?.let { lean -> 100.0 - lean / 25.0 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxTorsoLeanDegrees = maxHighKneesTorsoLean.takeIf { it.isFinite() },
            kneePathControlPercent = maxHighKneesPathOffset.takeIf { it.isFinite() }
                ?.let { offset -> 100.0 - offset / 0.35 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxKneeToAnkleOffsetRatio = maxHighKneesPathOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            maxHipTravelRatio = maxHighKneesHipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
        )
        // Null is returned when the working side and every derived value are absent.
        return metrics.takeIf {
            listOf(
                it.workingSide,
                it.maxKneeDriveRatio,
                it.minimumRaisedKneeDriveRatio,
                it.maxOppositeKneeDriveRatio,
                it.kneeHeightControlPercent,
                it.singleKneeControlPercent,
                it.torsoControlPercent,
                it.maxTorsoLeanDegrees,
                it.kneePathControlPercent,
                it.maxKneeToAnkleOffsetRatio,
                it.maxHipTravelRatio,
            ).any { value -> value != null }
        }
    }
}
