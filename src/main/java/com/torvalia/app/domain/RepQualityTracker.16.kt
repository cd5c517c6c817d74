/*
 * Accumulates pose samples for one rep into form scores for hammer curls, lateral raises and front
 * raises. The record functions run once per sample and fold each reading into running extremes,
 * symmetry sums and peak flags held in the class's mutable fields. The metric builders read those
 * fields afterwards, turn each extreme into a 0–100 score by a linear penalty with a clamp, and
 * return null when the exercise doesn't match or no value was gathered. Every result reflects all
 * samples recorded since the fields were last set, so the record calls must come before the
 * builders.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HammerCurlQualityMetrics
import com.torvalia.app.model.LateralRaiseQualityMetrics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class RepQualityTracker {
    /**
     * Front raise phase flags: the peak is set once the higher wrist lift reaches 0.58, and the
     * return only after that, when the higher lift falls back to 0.12 or below.
     */
    private var frontRaisePeakSeen = false
    private var frontRaiseReturnedToStart = false
    /**
     * Running sum and count of per-sample symmetry scores; the average is taken only when the
     * count is above zero.
     */
    private var frontRaiseSymmetryCount = 0
    private var frontRaiseSymmetrySum = 0.0
    private var hammerCurlPeakSeen = false
    private var hammerCurlSymmetrySum = 0.0
    private var hammerCurlSymmetryCount = 0
    private var hammerCurlWorkingSide: String? = null
    /**
     * NaN means no reading yet: the first finite sample replaces it, and later samples are
     * compared against it with min or max.
     */
    private var minHammerCurlElbowAngle = Double.NaN
    private var maxHammerCurlElbowAngle = Double.NaN
    /**
     * These start at 0.0 rather than NaN, so they are finite from the start and their max can't
     * drop below zero.
     */
    private var maxHammerCurlElbowDrift = 0.0
    private var maxHammerCurlTorsoLean = 0.0
    private var maxHammerCurlWristLateralOffset = 0.0
    private var minHammerCurlGripProxy = Double.NaN
    private var maxHammerCurlMovementSpeed = 0.0
    private var maxLateralRaiseArmElevation = Double.NaN
    private var maxLateralRaiseMinimumElevation = Double.NaN
    private var maxLateralRaiseWristLift = Double.NaN
    private var maxLateralRaiseMinimumWristLift = Double.NaN
    private var minLateralRaiseElbowAngle = Double.NaN
    private var maxLateralRaiseTorsoLean = 0.0
    private var maxLateralRaiseArmElevationDifference = Double.NaN
    private var maxFrontRaiseWristLift = Double.NaN
    private var maxFrontRaiseMinimumWristLift = Double.NaN
    private var minFrontRaiseElbowAngle = Double.NaN
    private var maxFrontRaiseTorsoAngle = 0.0
    private var maxFrontRaiseWristLateralOffset = 0.0
    private var maxFrontRaiseMovementSpeed = 0.0

    /**
     * Builds hammer curl scores from the stored extremes. Returns null when the exercise isn't a
     * hammer curl or when every field comes out null.
     */
    private fun hammerCurlMetrics(): HammerCurlQualityMetrics? {
        if (!isHammerCurl()) return null
        val minElbow = minHammerCurlElbowAngle.takeIf(Double::isFinite)
        val maxElbow = maxHammerCurlElbowAngle.takeIf(Double::isFinite)
        // Scores how close the deepest flexion came to 55°, losing 100 points per 45° of distance:
        // 77.5° gives 100 − 22.5/45·100 = 50, and 10° or 100° give 0.
        val returnQuality = minElbow?.let { elbow ->
            (100.0 - (abs(elbow - 55.0) / 45.0) * 100.0).roundToInt().coerceIn(0, 100)
        }
        return HammerCurlQualityMetrics(
            workingSide = hammerCurlWorkingSide,
            minimumElbowFlexionDegrees = minElbow,
            maxElbowExtensionDegrees = maxElbow,
            curlRangeControlPercent = returnQuality,
            maxElbowDriftDegrees = maxHammerCurlElbowDrift.takeIf(Double::isFinite),
            elbowPathControlPercent = maxHammerCurlElbowDrift.takeIf(Double::isFinite)?.let { drift ->
                (100.0 - (drift / 40.0) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxTorsoLeanDegrees = maxHammerCurlTorsoLean.takeIf(Double::isFinite),
            torsoControlPercent = maxHammerCurlTorsoLean.takeIf(Double::isFinite)?.let { lean ->
                (100.0 - (lean / 30.0) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxWristLateralOffsetRatio = maxHammerCurlWristLateralOffset.takeIf(Double::isFinite),
            wristPathControlPercent = maxHammerCurlWristLateralOffset.takeIf(Double::isFinite)?.let { offset ->
                (100.0 - (offset / 0.90) * 100.0).roundToInt().coerceIn(0, 100)
            },
            gripNeutralityProxyPercent = minHammerCurlGripProxy.takeIf(Double::isFinite)?.roundToInt()?.coerceIn(0, 100),
            armSymmetryPercent = if (hammerCurlSymmetryCount > 0) {
                (hammerCurlSymmetrySum / hammerCurlSymmetryCount)
                    .roundToInt()
                    .coerceIn(0, 100)
            } else {
                null
            },
            tempoControlPercent = maxHammerCurlMovementSpeed.takeIf(Double::isFinite)?.let { speed ->
                (100.0 - (speed - 0.90).coerceAtLeast(0.0) / 0.90 * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxMovementSpeedRatio = maxHammerCurlMovementSpeed.takeIf(Double::isFinite),
            returnControlPercent = minElbow?.let { if (hammerCurlPeakSeen) 100 else 0 },
        ).takeIf {
            listOf(
                it.workingSide,
                it.minimumElbowFlexionDegrees,
                it.maxElbowExtensionDegrees,
                it.curlRangeControlPercent,
                it.maxElbowDriftDegrees,
                it.elbowPathControlPercent,
                it.maxTorsoLeanDegrees,
                it.torsoControlPercent,
                it.maxWristLateralOffsetRatio,
                it.wristPathControlPercent,
                it.gripNeutralityProxyPercent,
                it.armSymmetryPercent,
                it.tempoControlPercent,
                it.maxMovementSpeedRatio,
                it.returnControlPercent,
            ).any { value -> value != null }
        }
    }

    /**
     * Folds one lateral raise sample into the running extremes, skipping any reading that is not
     * finite. kotlin.math max and min return NaN if either input is NaN, so a sample with one
     * wrist missing adds nothing to the wrist lift fields.
     */
    private fun recordLateralRaiseMetrics(sample: RepSample) {
        val armElevation = getMaximumArmElevationAngle(sample)
        // The per-sample minimum is tracked by its maximum, which keeps the frame where the lower
        // arm was highest, that is, how high both arms got together at the top.
        val minimumArmElevation = getMinimumArmElevationAngle(sample)
        if (armElevation.isFinite()) {
            maxLateralRaiseArmElevation = if (maxLateralRaiseArmElevation.isFinite()) {
                max(maxLateralRaiseArmElevation, armElevation)
            } else {
                armElevation
            }
        }
        if (minimumArmElevation.isFinite()) {
            maxLateralRaiseMinimumElevation = if (maxLateralRaiseMinimumElevation.isFinite()) {
                max(maxLateralRaiseMinimumElevation, minimumArmElevation)
            } else {
                minimumArmElevation
            }
        }
        val wristLift = max(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        val minimumWristLift = min(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        if (wristLift.isFinite()) {
            maxLateralRaiseWristLift = if (maxLateralRaiseWristLift.isFinite()) {
                max(maxLateralRaiseWristLift, wristLift)
            } else {
                wristLift
            }
        }
        if (minimumWristLift.isFinite()) {
            maxLateralRaiseMinimumWristLift = if (maxLateralRaiseMinimumWristLift.isFinite()) {
                max(maxLateralRaiseMinimumWristLift, minimumWristLift)
            } else {
                minimumWristLift
            }
        }
        if (getMinimumElbowAngle(sample).isFinite()) {
            minLateralRaiseElbowAngle = if (minLateralRaiseElbowAngle.isFinite()) {
                min(minLateralRaiseElbowAngle, getMinimumElbowAngle(sample))
            } else {
                getMinimumElbowAngle(sample)
            }
        }
        // With its 0.0 start, negative torso angles never lower this value.
        if (sample.torsoAngle.isFinite()) {
            maxLateralRaiseTorsoLean = if (maxLateralRaiseTorsoLean.isFinite()) {
                max(maxLateralRaiseTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        if (getArmElevationDifference(sample).isFinite()) {
            maxLateralRaiseArmElevationDifference = if (maxLateralRaiseArmElevationDifference.isFinite()) {
                max(maxLateralRaiseArmElevationDifference, getArmElevationDifference(sample))
            } else {
                getArmElevationDifference(sample)
            }
        }
    }

    /**
     * Builds lateral raise scores. Symmetry comes from the caller rather than from the fields
     * here.
     */
    private fun lateralRaiseMetrics(symmetryPercent: Int?): LateralRaiseQualityMetrics? {
        if (!isLateralRaise()) return null
        val minimumArm = maxLateralRaiseMinimumElevation.takeIf(Double::isFinite)
        val maxArm = maxLateralRaiseArmElevation.takeIf(Double::isFinite)
        // Needs both the top elevation and the lower arm's elevation. Any range from 65° to 115°
        // scores 100. Otherwise the larger shortfall or overshoot costs 4 points per degree: a
        // lower arm at 55° and a top at 120° give deviation 10 and a score of 60.
        val shoulderControl = if (minimumArm != null && maxArm != null) {
            val deviation = max(
                (65.0 - minimumArm).coerceAtLeast(0.0),
                (maxArm - 115.0).coerceAtLeast(0.0),
            )
            (100.0 - (deviation / 25.0) * 100.0).roundToInt().coerceIn(0, 100)
        } else {
            null
        }
        val metrics = LateralRaiseQualityMetrics(
            maxArmElevationDegrees = maxArm,
            minimumArmElevationAtTopDegrees = minimumArm,
            maxWristLiftRatio = maxLateralRaiseWristLift.takeIf(Double::isFinite)?.coerceIn(-10.0, 10.0),
            minimumWristLiftAtTopRatio = maxLateralRaiseMinimumWristLift.takeIf(Double::isFinite)?.coerceIn(-10.0, 10.0),
            minimumElbowAngleDegrees = minLateralRaiseElbowAngle.takeIf(Double::isFinite),
            shoulderHeightControlPercent = shoulderControl,
            elbowControlPercent = minLateralRaiseElbowAngle.takeIf(Double::isFinite)?.let { elbow ->
                (100.0 - (125.0 - elbow).coerceAtLeast(0.0) / 35.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            torsoControlPercent = maxLateralRaiseTorsoLean.takeIf(Double::isFinite)?.let { lean ->
                (100.0 - (lean / 30.0) * 100.0).roundToInt().coerceIn(0, 100)
            },
            armSymmetryPercent = symmetryPercent,
            maxArmElevationDifferenceDegrees = maxLateralRaiseArmElevationDifference.takeIf(Double::isFinite),
        )
        // Null only when every field, the passed-in symmetry included, is null.
        return metrics.takeIf {
            it.maxArmElevationDegrees != null ||
                it.minimumArmElevationAtTopDegrees != null ||
                it.maxWristLiftRatio != null ||
                it.minimumWristLiftAtTopRatio != null ||
                it.minimumElbowAngleDegrees != null ||
                it.shoulderHeightControlPercent != null ||
                it.elbowControlPercent != null ||
                it.torsoControlPercent != null ||
                it.armSymmetryPercent != null ||
                it.maxArmElevationDifferenceDegrees != null
        }
    }

    /**
     * Folds one front raise sample into the running extremes, the peak and return flags and the
     * symmetry sum.
     */
    private fun recordFrontRaiseMetrics(sample: RepSample) {
        val bestWristLift = max(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        val minimumWristLift = min(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        if (bestWristLift.isFinite()) {
            maxFrontRaiseWristLift = if (maxFrontRaiseWristLift.isFinite()) {
                max(maxFrontRaiseWristLift, bestWristLift)
            } else {
                bestWristLift
            }
            // Only the higher wrist needs to reach the peak threshold.
            if (bestWristLift >= 0.58) frontRaisePeakSeen = true
        }
        if (minimumWristLift.isFinite()) {
            maxFrontRaiseMinimumWristLift = if (maxFrontRaiseMinimumWristLift.isFinite()) {
                max(maxFrontRaiseMinimumWristLift, minimumWristLift)
            } else {
                minimumWristLift
            }
            // The return counts only after a peak. The test uses the higher wrist, so both wrists
            // must be down.
            if (frontRaisePeakSeen && bestWristLift <= 0.12) frontRaiseReturnedToStart = true
        }
        if (getMinimumElbowAngle(sample).isFinite()) {
            minFrontRaiseElbowAngle = if (minFrontRaiseElbowAngle.isFinite()) {
                min(minFrontRaiseElbowAngle, getMinimumElbowAngle(sample))
            } else {
                getMinimumElbowAngle(sample)
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxFrontRaiseTorsoAngle = if (maxFrontRaiseTorsoAngle.isFinite()) {
                max(maxFrontRaiseTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        val wristOffset = max(sample.leftWristLateralOffsetRatio, sample.rightWristLateralOffsetRatio)
        if (wristOffset.isFinite()) {
            maxFrontRaiseWristLateralOffset = if (maxFrontRaiseWristLateralOffset.isFinite()) {
                max(maxFrontRaiseWristLateralOffset, wristOffset)
            } else {
                wristOffset
            }
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxFrontRaiseMovementSpeed = if (maxFrontRaiseMovementSpeed.isFinite()) {
                max(maxFrontRaiseMovementSpeed, sample.movementSpeedRatio)
            } else {
                sample.movementSpeedRatio
            }
        }
        // A sample's symmetry is the worse of wrist lift symmetry and elbow angle symmetry. For
        // example 80 and 95 give 80. If either pair is not finite the min is NaN, and the sample
        // is left out of the average.
        val pair = if (
            sample.leftWristLiftRatio.isFinite() &&
            sample.rightWristLiftRatio.isFinite()
        ) {
            min(
                pairSymmetryValue(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
                pairSymmetryValue(sample.leftElbowAngle, sample.rightElbowAngle),
            )
        } else {
            Double.NaN
        }
        if (pair.isFinite()) {
            frontRaiseSymmetrySum += pair
            frontRaiseSymmetryCount += 1
        }
    }

    /**
     * Gives 100 minus the left–right gap as a percent of the larger magnitude, clamped to 0–100.
     * Lifts of 0.5 and 0.4 give 100 − 0.1/0.5·100 = 80.
     */
    private fun pairSymmetryValue(left: Double, right: Double): Double {
        if (!left.isFinite() || !right.isFinite()) return Double.NaN
        // The 0.01 floor keeps the divisor from being zero, so two zero readings give 100. Values
        // of 0.02 and −0.02 give a gap of 200%, which clamps to 0.
        val scale = max(abs(left), abs(right)).coerceAtLeast(0.01)
        return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
    }
}
