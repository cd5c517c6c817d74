/*
 * Builds per-rep form-quality summaries for reverse lunges, step-ups, chest presses and barbell
 * bench presses. Each record method takes one RepSample and folds its finite readings into running
 * maximum or minimum fields, ignoring NaN and infinite values. Each metrics method then reads
 * those fields, turns ratios and angles into 0–100 control scores by a linear penalty against a
 * fixed limit, and returns null when the exercise check fails or no value is available. The fields
 * are shared across samples, so a rep's record calls must come before its metrics call.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ChestPressQualityMetrics
import com.torvalia.app.model.ReverseLungeQualityMetrics
import com.torvalia.app.model.StepUpQualityMetrics
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Holds one running extreme per measurement and per exercise, so a single instance carries the
 * state for the current rep across calls.
 */
class RepQualityTracker {

    /**
     * Reported unchanged as the lunge's leading side; null means no side is known and keeps that
     * metric out.
     */
    private var reverseLungeLeadingSide: String? = null
    private var maxReverseLungeLeadKneeFlexion = 0.0
    private var maxReverseLungeRearKneeFlexion = 0.0
    private var maxReverseLungeLeadKneeTracking = 0.0
    private var maxReverseLungeRearKneeTracking = 0.0
    private var maxReverseLungeHipLevelDifference = 0.0
    private var maxReverseLungeTorsoLean = 0.0
    private var maxReverseLungeStanceLength = 0.0
    private var maxReverseLungeFrontFootRise = 0.0

    /**
     * Top-position baselines: hip rise and foot rise are measured against these, and hip rise only
     * when the torso length is above 0.001.
     */
    private var stepUpWorkingSide: String? = null
    private var stepUpTopHipY = 0.0
    private var stepUpTopTorsoLength = 0.0
    private var stepUpTopFootRatio = 0.0
    private var maxStepUpKneeDrive = 0.0
    private var maxStepUpHipRise = 0.0
    private var maxStepUpKneeTracking = 0.0
    private var maxStepUpTorsoLean = 0.0
    private var maxStepUpFootRise = 0.0

    /**
     * Chest press extremes; reach and lateral offset are clamped to 0..10 only when reported, not
     * when stored.
     */
    private var chestPressWorkingSide: String? = null
    private var maxChestPressReach = 0.0
    private var maxChestPressElbowAngle = 0.0
    private var maxChestPressWristHeight = 0.0
    private var maxChestPressElbowPathDeviation = 0.0
    private var maxChestPressTorsoLean = 0.0
    private var maxChestPressWristLateralOffset = 0.0

    /**
     * Latched true once any sample shows an elbow angle of 115 degrees or less, and never cleared
     * in this class.
     */
    private var barbellBenchPressBottomSeen = false
    /**
     * Tracks the deepest elbow bend, while the next field tracks the widest extension from the
     * same primaryAngle readings.
     */
    private var minBarbellBenchPressElbowAngle = 0.0
    private var maxBarbellBenchPressElbowExtension = 0.0
    private var maxBarbellBenchPressReach = 0.0
    /**
     * Kept as a minimum, unlike most fields, so it holds the lowest bar path height seen.
     */
    private var minBarbellBenchPressBarPathHeight = 0.0
    private var maxBarbellBenchPressBarPathHorizontalOffset = 0.0
    private var maxBarbellBenchPressElbowPathDeviation = 0.0
    private var maxBarbellBenchPressWristLevelDifference = 0.0
    private var maxBarbellBenchPressTorsoAngle = 0.0
    private var maxBarbellBenchPressMovementSpeed = 0.0

    /**
     * Returns null unless isReverseLunge() holds; otherwise each finite field becomes one metric
     * and each non-finite one becomes null.
     */
    private fun reverseLungeMetrics(): ReverseLungeQualityMetrics? {
        if (!isReverseLunge()) return null
        // Percent scores fall linearly from 100 to 0 as the ratio reaches its limit, e.g. lead
        // knee tracking 0.09 gives 100 − 0.09/0.18·100 = 50, and 0.18 or more gives 0; torso lean
        // 7 degrees gives 100 − 7/35·100 = 80.
        val metrics = ReverseLungeQualityMetrics(
            leadingSide = reverseLungeLeadingSide,
            leadKneeFlexionDegrees = maxReverseLungeLeadKneeFlexion.takeIf { it.isFinite() },
            rearKneeFlexionDegrees = maxReverseLungeRearKneeFlexion.takeIf { it.isFinite() },
            leadKneeTrackingPercent = maxReverseLungeLeadKneeTracking
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.18 * 100.0).roundToInt().coerceIn(0, 100) },
            rearKneeControlPercent = maxReverseLungeRearKneeTracking
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.24 * 100.0).roundToInt().coerceIn(0, 100) },
            hipLevelPercent = maxReverseLungeHipLevelDifference
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.16 * 100.0).roundToInt().coerceIn(0, 100) },
            torsoControlPercent = maxReverseLungeTorsoLean
                .takeIf { it.isFinite() }
                ?.let { lean -> (100.0 - lean / 35.0 * 100.0).roundToInt().coerceIn(0, 100) },
            stanceLengthRatio = maxReverseLungeStanceLength.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            frontFootStabilityPercent = maxReverseLungeFrontFootRise
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.12 * 100.0).roundToInt().coerceIn(0, 100) }
        )
        // The metrics object is discarded only when every single metric came out null.
        val hasMetric = metrics.leadingSide != null ||
            metrics.leadKneeFlexionDegrees != null ||
            metrics.rearKneeFlexionDegrees != null ||
            metrics.leadKneeTrackingPercent != null ||
            metrics.rearKneeControlPercent != null ||
            metrics.hipLevelPercent != null ||
            metrics.torsoControlPercent != null ||
            metrics.stanceLengthRatio != null ||
            metrics.frontFootStabilityPercent != null
        // A null result lets callers tell "no lunge data" apart from poor scores.
        return metrics.takeIf { hasMetric }
    }

    /**
     * Updates step-up maxima from one sample; each measurement is guarded on its own, so one bad
     * reading does not block the others.
     */
    private fun recordStepUpMetrics(sample: RepSample) {
        if (sample.kneeLiftRatio.isFinite()) {
            // Knee lift is clamped to 0..10 before comparison, so negative lifts count as 0.
            val lift = sample.kneeLiftRatio.coerceIn(0.0, 10.0)
            maxStepUpKneeDrive = if (maxStepUpKneeDrive.isFinite()) {
                maxOf(maxStepUpKneeDrive, lift)
            } else {
                lift
            }
        }
        // Needs a finite top hip position and a torso length over 0.001, which avoids dividing by
        // zero or by near-zero.
        if (
            sample.hipY.isFinite() &&
            stepUpTopHipY.isFinite() &&
            stepUpTopTorsoLength.isFinite() &&
            stepUpTopTorsoLength > 0.001
        ) {
            // Hip rise relative to the top position, normalised by torso length
            val rise = ((stepUpTopHipY - sample.hipY) / stepUpTopTorsoLength).coerceIn(0.0, 10.0)
            // Example: top hipY 0.60, sample hipY 0.48, torso 0.30 gives (0.60 − 0.48)/0.30 = 0.4;
            // a sample below the top gives a negative value, which is coerced to 0.
            maxStepUpHipRise = if (maxStepUpHipRise.isFinite()) {
                maxOf(maxStepUpHipRise, rise)
            } else {
                rise
            }
        }
        // Uses only the working leg's knee-to-toe offset; with no side chosen the NaN result skips
        // this update.
        val tracking = workingStepUpKneeTracking(sample)
        if (tracking.isFinite()) {
            maxStepUpKneeTracking = if (maxStepUpKneeTracking.isFinite()) {
                maxOf(maxStepUpKneeTracking, tracking)
            } else {
                tracking
            }
        }
        // Torso lean is taken as signed, so only the largest forward value is kept.
        if (sample.torsoAngle.isFinite()) {
            maxStepUpTorsoLean = if (maxStepUpTorsoLean.isFinite()) {
                maxOf(maxStepUpTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // Foot rise is the absolute change of the working foot's heel-to-toe ratio from its
        // top-position value, so either direction counts.
        val footRatio = workingStepUpFootRatio(sample)
        if (footRatio.isFinite() && stepUpTopFootRatio.isFinite()) {
            val rise = abs(footRatio - stepUpTopFootRatio)
            maxStepUpFootRise = if (maxStepUpFootRise.isFinite()) {
                maxOf(maxStepUpFootRise, rise)
            } else {
                rise
            }
        }
    }

    /**
     * Returns null unless isStepUp() holds; knee drive and hip rise are reported as raw ratios,
     * while the rest become percentages.
     */
    private fun stepUpMetrics(): StepUpQualityMetrics? {
        if (!isStepUp()) return null
        val metrics = StepUpQualityMetrics(
            workingSide = stepUpWorkingSide,
            maxKneeDriveRatio = maxStepUpKneeDrive.takeIf { it.isFinite() },
            maxHipRiseRatio = maxStepUpHipRise.takeIf { it.isFinite() },
            kneeTrackingPercent = maxStepUpKneeTracking
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.18 * 100.0).roundToInt().coerceIn(0, 100) },
            torsoControlPercent = maxStepUpTorsoLean
                .takeIf { it.isFinite() }
                ?.let { lean -> (100.0 - lean / 35.0 * 100.0).roundToInt().coerceIn(0, 100) },
            footStabilityPercent = maxStepUpFootRise
                .takeIf { it.isFinite() }
                ?.let { rise -> (100.0 - rise / 0.12 * 100.0).roundToInt().coerceIn(0, 100) }
        )
        // Null only when the side and all five measurements are missing.
        val hasMetric = metrics.workingSide != null ||
            metrics.maxKneeDriveRatio != null ||
            metrics.maxHipRiseRatio != null ||
            metrics.kneeTrackingPercent != null ||
            metrics.torsoControlPercent != null ||
            metrics.footStabilityPercent != null
        return metrics.takeIf { hasMetric }
    }

    /**
     * Chooses the knee-to-toe offset of the working side and returns NaN for any other side value
     * so the caller ignores it.
     */
    private fun workingStepUpKneeTracking(sample: RepSample): Double {
        return when (sample.side) {
            BodySide.LEFT -> sample.leftKneeToToeOffsetRatio
            BodySide.RIGHT -> sample.rightKneeToToeOffsetRatio
            else -> Double.NaN
        }
    }

    /**
     * Unlike knee tracking, an unset side falls back to the combined heelToeHeightRatio rather
     * than NaN.
     */
    private fun workingStepUpFootRatio(sample: RepSample): Double {
        return when (sample.side) {
            BodySide.LEFT -> sample.leftHeelToeHeightRatio
            BodySide.RIGHT -> sample.rightHeelToeHeightRatio
            else -> sample.heelToeHeightRatio
        }
    }

    /**
     * Folds one chest press sample into the maxima; the elbow angle keeps the largest primaryAngle
     * seen, which is the most extended point.
     */
    private fun recordChestPressMetrics(sample: RepSample) {
        if (sample.reachRatio.isFinite()) {
            maxChestPressReach = if (maxChestPressReach.isFinite()) {
                maxOf(maxChestPressReach, sample.reachRatio)
            } else {
                sample.reachRatio
            }
        }
        if (sample.primaryAngle.isFinite()) {
            maxChestPressElbowAngle = if (maxChestPressElbowAngle.isFinite()) {
                maxOf(maxChestPressElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
        }
        if (sample.wristHeightRatio.isFinite()) {
            maxChestPressWristHeight = if (maxChestPressWristHeight.isFinite()) {
                maxOf(maxChestPressWristHeight, sample.wristHeightRatio)
            } else {
                sample.wristHeightRatio
            }
        }
        // Readings inside the window add zero deviation, so a clean path keeps the maximum at 0.
        if (sample.secondaryAngle.isFinite()) {
            // Degrees outside the accepted 55..125 elbow path window
            val deviation = when {
                sample.secondaryAngle < 55.0 -> 55.0 - sample.secondaryAngle
                sample.secondaryAngle > 125.0 -> sample.secondaryAngle - 125.0
                else -> 0.0
            }
            // Example: a secondaryAngle of 40 gives a deviation of 15, which scores 100 −
            // 15/35·100 ≈ 57 once reported.
            maxChestPressElbowPathDeviation = if (maxChestPressElbowPathDeviation.isFinite()) {
                maxOf(maxChestPressElbowPathDeviation, deviation)
            } else {
                deviation
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxChestPressTorsoLean = if (maxChestPressTorsoLean.isFinite()) {
                maxOf(maxChestPressTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // The absolute value is stored, so offsets to either side count the same.
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxChestPressWristLateralOffset = if (maxChestPressWristLateralOffset.isFinite()) {
                maxOf(maxChestPressWristLateralOffset, abs(sample.wristLateralOffsetRatio))
            } else {
                abs(sample.wristLateralOffsetRatio)
            }
        }
    }

    /**
     * Returns null unless isChestPress() holds; torso lean is scored against 30 degrees here, not
     * 35.
     */
    private fun chestPressMetrics(): ChestPressQualityMetrics? {
        if (!isChestPress()) return null
        val metrics = ChestPressQualityMetrics(
            workingSide = chestPressWorkingSide,
            maxPressReachRatio = maxChestPressReach.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            maxElbowAngleDegrees = maxChestPressElbowAngle.takeIf { it.isFinite() },
            wristHeightControlPercent = if (maxChestPressWristHeight.isFinite()) {
                // Wrist height up to 0.45 costs nothing; e.g. a max of 0.60 gives an excess of
                // 0.15 and a score of 100 − 0.15/0.30·100 = 50.
                val excessHeight = (maxChestPressWristHeight - 0.45).coerceAtLeast(0.0)
                (100.0 - excessHeight / 0.30 * 100.0).roundToInt().coerceIn(0, 100)
            } else {
                null
            },
            elbowPathControlPercent = maxChestPressElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.let { deviation -> (100.0 - deviation / 35.0 * 100.0).roundToInt().coerceIn(0, 100) },
            torsoControlPercent = maxChestPressTorsoLean
                .takeIf { it.isFinite() }
                ?.let { lean -> (100.0 - lean / 30.0 * 100.0).roundToInt().coerceIn(0, 100) },
            maxWristLateralOffsetRatio = maxChestPressWristLateralOffset
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0)
        )
        // Null only when the side and every score or ratio are missing.
        val hasMetric = metrics.workingSide != null ||
            metrics.maxPressReachRatio != null ||
            metrics.maxElbowAngleDegrees != null ||
            metrics.wristHeightControlPercent != null ||
            metrics.elbowPathControlPercent != null ||
            metrics.torsoControlPercent != null ||
            metrics.maxWristLateralOffsetRatio != null
        return metrics.takeIf { hasMetric }
    }

    /**
     * Folds one bench press sample into running extremes; several fields go through maxFinite
     * instead of the inline isFinite branch used elsewhere.
     */
    private fun recordBarbellBenchPressMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            // The elbow angle feeds both a minimum (depth) and a maximum (lockout) from the same
            // reading.
            minBarbellBenchPressElbowAngle = if (minBarbellBenchPressElbowAngle.isFinite()) {
                minOf(minBarbellBenchPressElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxBarbellBenchPressElbowExtension = if (maxBarbellBenchPressElbowExtension.isFinite()) {
                maxOf(maxBarbellBenchPressElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // Bottom detection uses the current sample, not the running minimum, so one frame at
            // or under 115 degrees is enough.
            if (sample.primaryAngle <= 115.0) {
                barbellBenchPressBottomSeen = true
            }
        }
        if (sample.reachRatio.isFinite()) {
            maxBarbellBenchPressReach = maxFinite(maxBarbellBenchPressReach, sample.reachRatio)
        }
        if (sample.barPathHeightRatio.isFinite()) {
            // The lowest bar height is kept, so a deeper touch point replaces a shallower one.
            minBarbellBenchPressBarPathHeight = if (minBarbellBenchPressBarPathHeight.isFinite()) {
                minOf(minBarbellBenchPressBarPathHeight, sample.barPathHeightRatio)
            } else {
                sample.barPathHeightRatio
            }
        }
        // Horizontal drift is stored as a magnitude, so drift forward or backward counts the same.
        if (sample.barPathHorizontalOffsetRatio.isFinite()) {
            maxBarbellBenchPressBarPathHorizontalOffset = maxFinite(
                maxBarbellBenchPressBarPathHorizontalOffset,
                abs(sample.barPathHorizontalOffsetRatio)
            )
        }
        // The bench window 45..135 is wider than the chest press window; e.g. 150 degrees gives a
        // deviation of 15.
        if (sample.secondaryAngle.isFinite()) {
            // Degrees outside the accepted 45..135 elbow path window
            val deviation = when {
                sample.secondaryAngle < 45.0 -> 45.0 - sample.secondaryAngle
                sample.secondaryAngle > 135.0 -> sample.secondaryAngle - 135.0
                else -> 0.0
            }
            maxBarbellBenchPressElbowPathDeviation = maxFinite(
                maxBarbellBenchPressElbowPathDeviation,
                deviation
            )
        }
        // Uneven wrists in either direction become one positive magnitude.
        if (sample.wristLevelDifferenceRatio.isFinite()) {
            maxBarbellBenchPressWristLevelDifference = maxFinite(
                maxBarbellBenchPressWristLevelDifference,
                abs(sample.wristLevelDifferenceRatio)
            )
        }
        if (sample.torsoAngle.isFinite()) {
            maxBarbellBenchPressTorsoAngle = maxFinite(maxBarbellBenchPressTorsoAngle, sample.torsoAngle)
        }
        // Keeps the fastest movement ratio seen during the rep.
        if (sample.movementSpeedRatio.isFinite()) {
            maxBarbellBenchPressMovementSpeed = maxFinite(
                maxBarbellBenchPressMovementSpeed,
                sample.movementSpeedRatio
            )
        }
    }

}
