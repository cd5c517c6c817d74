/*
 * Accumulates quality measurements over the samples of a single repetition for two exercises: a
 * dumbbell fly and a tricep pushdown. Each record method takes one RepSample and skips any reading
 * that is not finite. It folds the remaining readings into the running minimums, maximums, flags
 * and symmetry sum held in the fields below. dumbbellFlyMetrics reads those fields back and turns
 * them into clamped raw values and 0 to 100 control scores, so it reflects only the samples
 * recorded before it is called. The two exercises keep separate fields and share no running state.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DumbbellFlyQualityMetrics
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

class RepQualityTracker {
    /**
     * Set once any sample has a reach ratio of 1.12 or more; returnControlPercent later turns it
     * into 100 or 0.
     */
    private var dumbbellFlyOpenSeen = false
    private var dumbbellFlyWorkingSide: String? = null
    /**
     * Set once a pushdown elbow angle of 155 degrees or more has been seen.
     */
    private var tricepPushdownBottomSeen = false
    /**
     * Counts the samples that added a score to tricepPushdownSymmetrySum, so the sum and the count
     * always change together.
     */
    private var tricepPushdownSymmetryCount = 0
    /**
     * Every running extreme starts at 0.0, and the record steps update it only from finite
     * readings.
     */
    private var maxDumbbellFlyReach = 0.0
    private var minDumbbellFlyElbowAngle = 0.0
    private var maxDumbbellFlyElbowExtension = 0.0
    private var maxDumbbellFlySeparation = 0.0
    private var minDumbbellFlyPathHeight = 0.0
    private var maxDumbbellFlyPathHorizontalOffset = 0.0
    private var maxDumbbellFlyElbowPathDeviation = 0.0
    private var maxDumbbellFlyWristLevelDifference = 0.0
    private var maxDumbbellFlyTorsoAngle = 0.0
    private var maxDumbbellFlyMovementSpeed = 0.0
    private var minTricepPushdownElbowAngle = 0.0
    private var maxTricepPushdownElbowExtension = 0.0
    private var maxTricepPushdownUpperArmTorsoAngle = 0.0
    private var maxTricepPushdownTorsoAngle = 0.0
    private var maxTricepPushdownWristDrop = 0.0
    private var maxTricepPushdownWristLateralOffset = 0.0
    private var tricepPushdownSymmetrySum = 0.0
    private var maxTricepPushdownMovementSpeed = 0.0

    private fun recordDumbbellFlyMetrics(sample: RepSample) {
        // The same primary angle feeds both the smallest and the largest elbow angle. A stored
        // value that is not finite is replaced by the angle outright instead of being compared.
        sample.primaryAngle.takeIf { it.isFinite() }?.let { angle ->
            minDumbbellFlyElbowAngle = if (minDumbbellFlyElbowAngle.isFinite()) {
                minOf(minDumbbellFlyElbowAngle, angle)
            } else {
                angle
            }
            maxDumbbellFlyElbowExtension = if (maxDumbbellFlyElbowExtension.isFinite()) {
                maxOf(maxDumbbellFlyElbowExtension, angle)
            } else {
                angle
            }
        }
        sample.reachRatio.takeIf { it.isFinite() }?.let { reach ->
            maxDumbbellFlyReach = maxFinite(maxDumbbellFlyReach, reach)
            // Once the arms are marked as opened, nothing here sets the flag back to false.
            if (reach >= 1.12) {
                dumbbellFlyOpenSeen = true
            }
        }
        sample.wristSeparationRatio.takeIf { it.isFinite() }?.let { separation ->
            maxDumbbellFlySeparation = maxFinite(
                maxDumbbellFlySeparation,
                separation,
            )
        }
        sample.barPathHeightRatio.takeIf { it.isFinite() }?.let { path ->
            minDumbbellFlyPathHeight = if (minDumbbellFlyPathHeight.isFinite()) {
                minOf(minDumbbellFlyPathHeight, path)
            } else {
                path
            }
        }
        // The absolute value makes drift to either side count the same, so offsets of -0.3 and 0.3
        // both record 0.3.
        sample.barPathHorizontalOffsetRatio.takeIf { it.isFinite() }?.let { offset ->
            maxDumbbellFlyPathHorizontalOffset = maxFinite(
                maxDumbbellFlyPathHorizontalOffset,
                offset.absoluteValue,
            )
        }
        sample.secondaryAngle.takeIf { it.isFinite() }?.let { bend ->
            val elbowPathDeviation = when {
                bend < 45.0 -> 45.0 - bend
                bend > 135.0 -> bend - 135.0
                else -> 0.0
            }
            maxDumbbellFlyElbowPathDeviation = maxFinite(
                maxDumbbellFlyElbowPathDeviation,
                elbowPathDeviation,
            )
        }
        // The sign is dropped, so whichever wrist sits higher, only the size of the gap is kept.
        sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }?.let { difference ->
            maxDumbbellFlyWristLevelDifference = maxFinite(
                maxDumbbellFlyWristLevelDifference,
                difference.absoluteValue,
            )
        }
        sample.torsoAngle.takeIf { it.isFinite() }?.let { torso ->
            maxDumbbellFlyTorsoAngle = maxFinite(
                maxDumbbellFlyTorsoAngle,
                torso,
            )
        }
        sample.movementSpeedRatio.takeIf { it.isFinite() }?.let { speed ->
            maxDumbbellFlyMovementSpeed = maxFinite(
                maxDumbbellFlyMovementSpeed,
                speed,
            )
        }
    }

    /**
     * Softness scales the smallest elbow angle linearly from 110 degrees to 145 degrees, so 127.5
     * gives 50. Range control peaks at a reach of 1.4 and reaches 0 at 0.45 away, so 1.175 gives
     * 50. Path depth peaks at a height of 0.55 and reaches 0 at 0.65 away, so 0.225 gives 50.
     */
    private fun dumbbellFlyMetrics(): DumbbellFlyQualityMetrics? {
        // Returns null for any other exercise before any field is read.
        if (!isDumbbellFly()) return null

        // Path control reaches 0 at an offset of 0.85, elbow path at 30 degrees, wrist symmetry at
        // 0.18 and torso at 35 degrees, so half of each limit scores 50. Tempo stays at 100 up to
        // a speed of 0.90 and reaches 0 at 1.80, so 1.35 gives 50. Return control is null when the
        // reach is not finite; otherwise it is 100 if the open flag was set and 0 if not.
        val metrics = DumbbellFlyQualityMetrics(
            workingSide = dumbbellFlyWorkingSide,
            maxFlyReachRatio = maxDumbbellFlyReach
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            minimumElbowAngleDegrees = minDumbbellFlyElbowAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxDumbbellFlyElbowExtension
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowSoftnessPercent = minDumbbellFlyElbowAngle
                .takeIf { it.isFinite() }
                ?.let { (((it - 110.0) / 35.0) * 100.0).roundToInt() }
                ?.coerceIn(0, 100),
            maxDumbbellSeparationRatio = maxDumbbellFlySeparation
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            flyRangeControlPercent = maxDumbbellFlyReach
                .takeIf { it.isFinite() }
                ?.let { reach ->
                    (100.0 - (abs(reach - 1.4) / 0.45) * 100.0).roundToInt()
                }
                ?.coerceIn(0, 100),
            minimumDumbbellPathHeightRatio = minDumbbellFlyPathHeight
                .takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            dumbbellPathDepthControlPercent = minDumbbellFlyPathHeight
                .takeIf { it.isFinite() }
                ?.let { height ->
                    (100.0 - (abs(height - 0.55) / 0.65) * 100.0).roundToInt()
                }
                ?.coerceIn(0, 100),
            maxDumbbellPathHorizontalOffsetRatio = maxDumbbellFlyPathHorizontalOffset
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            dumbbellPathControlPercent = maxDumbbellFlyPathHorizontalOffset
                .takeIf { it.isFinite() }
                ?.let { offset -> (100.0 - (offset / 0.85) * 100.0).roundToInt() }
                ?.coerceIn(0, 100),
            maxElbowPathDeviationDegrees = maxDumbbellFlyElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxDumbbellFlyElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.let { deviation -> (100.0 - (deviation / 30.0) * 100.0).roundToInt() }
                ?.coerceIn(0, 100),
            maxWristLevelDifferenceRatio = maxDumbbellFlyWristLevelDifference
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            wristSymmetryPercent = maxDumbbellFlyWristLevelDifference
                .takeIf { it.isFinite() }
                ?.let { difference ->
                    (100.0 - (difference / 0.18) * 100.0).roundToInt()
                }
                ?.coerceIn(0, 100),
            torsoControlPercent = maxDumbbellFlyTorsoAngle
                .takeIf { it.isFinite() }
                ?.let { angle -> (100.0 - (angle / 35.0) * 100.0).roundToInt() }
                ?.coerceIn(0, 100),
            maxTorsoAngleDegrees = maxDumbbellFlyTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            tempoControlPercent = maxDumbbellFlyMovementSpeed
                .takeIf { it.isFinite() }
                ?.let { speed ->
                    (100.0 - (maxOf(speed - 0.90, 0.0) / 0.90) * 100.0).roundToInt()
                }
                ?.coerceIn(0, 100),
            maxMovementSpeedRatio = maxDumbbellFlyMovementSpeed
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = maxDumbbellFlyReach
                .takeIf { it.isFinite() }
                ?.let { dumbbellFlyOpenSeen }
                ?.let { opened -> if (opened) 100 else 0 },
        )
        // Only report the metrics when at least one value was measured.
        val hasMeasurements = listOf(
            metrics.workingSide,
            metrics.maxFlyReachRatio,
            metrics.minimumElbowAngleDegrees,
            metrics.maxElbowExtensionDegrees,
            metrics.elbowSoftnessPercent,
            metrics.maxDumbbellSeparationRatio,
            metrics.flyRangeControlPercent,
            metrics.minimumDumbbellPathHeightRatio,
            metrics.dumbbellPathDepthControlPercent,
            metrics.maxDumbbellPathHorizontalOffsetRatio,
            metrics.dumbbellPathControlPercent,
            metrics.maxElbowPathDeviationDegrees,
            metrics.elbowPathControlPercent,
            metrics.maxWristLevelDifferenceRatio,
            metrics.wristSymmetryPercent,
            metrics.torsoControlPercent,
            metrics.maxTorsoAngleDegrees,
            metrics.tempoControlPercent,
            metrics.maxMovementSpeedRatio,
            metrics.returnControlPercent,
        ).any { it != null }
        // workingSide counts as a measurement too, so a set side alone makes the result non-null.
        // When every entry is null, the caller gets null, the same as for another exercise.
        return metrics.takeIf { hasMeasurements }
    }

    /**
     * Scores how closely the left and right readings match as a percentage of the larger
     * magnitude. For example, elbows at 150 and 120 differ by 30 out of 150, which is 20 percent,
     * so the score is 80.
     */
    private fun tricepPushdownSymmetryValue(sample: RepSample): Double? {
        fun pairSymmetry(left: Double, right: Double): Double? {
            // A pair with either side not finite gives no score instead of a misleading one.
            if (!left.isFinite() || !right.isFinite()) return null
            // The 0.01 floor avoids dividing by zero when both readings are near zero, so two zero
            // readings score 100.
            val denominator = maxOf(abs(left), abs(right)).coerceAtLeast(0.01)
            return (100.0 - (abs(left - right) / denominator) * 100.0).coerceIn(0.0, 100.0)
        }

        val scores = listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
        )
        // The weaker of the elbow pair and the wrist pair decides the result. If neither pair has
        // two finite values, the list is empty and the result is null.
        return scores.minOrNull()
    }

    private fun recordTricepPushdownMetrics(sample: RepSample) {
        // As in the fly, one angle updates both the smallest and the largest value, and a stored
        // value that is not finite is replaced instead of compared.
        sample.primaryAngle.takeIf { it.isFinite() }?.let { angle ->
            minTricepPushdownElbowAngle = if (minTricepPushdownElbowAngle.isFinite()) {
                minOf(minTricepPushdownElbowAngle, angle)
            } else {
                angle
            }
            maxTricepPushdownElbowExtension = if (maxTricepPushdownElbowExtension.isFinite()) {
                maxOf(maxTricepPushdownElbowExtension, angle)
            } else {
                angle
            }
            // An elbow angle of 155 degrees or more counts as reaching the bottom; the flag is
            // never cleared here.
            if (angle >= 155.0) tricepPushdownBottomSeen = true
        }
        // Only the size of the upper-arm angle is kept, so a swing forward or backward counts the
        // same.
        sample.upperArmTorsoAngle.takeIf { it.isFinite() }?.let { upperArm ->
            maxTricepPushdownUpperArmTorsoAngle = maxFinite(
                maxTricepPushdownUpperArmTorsoAngle,
                upperArm.absoluteValue,
            )
        }
        sample.torsoAngle.takeIf { it.isFinite() }?.let { torso ->
            maxTricepPushdownTorsoAngle = maxFinite(
                maxTricepPushdownTorsoAngle,
                torso.absoluteValue,
            )
        }
        // Lift is negated so that a downward wrist reading becomes a positive drop. A lift of -0.2
        // records a drop of 0.2, while a positive lift offers a negative candidate.
        sample.wristLiftRatio.takeIf { it.isFinite() }?.let { lift ->
            maxTricepPushdownWristDrop = maxFinite(maxTricepPushdownWristDrop, -lift)
        }
        // The absolute value treats a sideways drift in either direction alike.
        sample.wristLateralOffsetRatio.takeIf { it.isFinite() }?.let { offset ->
            maxTricepPushdownWristLateralOffset = maxFinite(
                maxTricepPushdownWristLateralOffset,
                offset.absoluteValue,
            )
        }
        sample.movementSpeedRatio.takeIf { it.isFinite() }?.let { speed ->
            maxTricepPushdownMovementSpeed = maxFinite(
                maxTricepPushdownMovementSpeed,
                speed,
            )
        }
        // A sample with no symmetry score leaves both the sum and the count unchanged, so sum
        // divided by count averages only the scored samples.
        tricepPushdownSymmetryValue(sample)?.let { symmetry ->
            tricepPushdownSymmetrySum += symmetry
            tricepPushdownSymmetryCount++
        }
    }
}
