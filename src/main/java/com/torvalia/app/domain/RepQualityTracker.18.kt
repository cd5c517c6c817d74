/*
 * Folds a stream of RepSample readings into running per-exercise extremes and scores a plank hold
 * from them. Each record routine takes one sample and ignores any reading that is not finite. For
 * each finite reading it widens a running minimum or maximum held in a private field. Every such
 * field starts as NaN, meaning nothing seen yet, and the first finite reading replaces it
 * outright. Hip travel is measured against a stored start hip height and torso length, so it stays
 * unrecorded while either is NaN or the length is 0.001 or less. plankMetrics reads the plank
 * fields and turns each one into a 0–100 percentage using a fixed tolerance and budget.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.PlankQualityMetrics
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Per-exercise state fields and the routines that fold each rep sample into the running
// quality metrics for mountain climbers, sit-ups, crunches, planks and wall sits, plus the
// routine that turns the plank figures into a PlankQualityMetrics result.
class RepQualityTracker {
    /**
     * Holds "LEFT" or "RIGHT" once recordMountainClimberMetrics sees its first raised sample; that
     * routine only assigns it while it is still null.
     */
    private var mountainClimberWorkingSide: String? = null
    /**
     * Passed through unchanged as workingSide of the plank result, where a null counts toward the
     * all-null check that makes plankMetrics return null.
     */
    private var plankWorkingSide: String? = null

    // ── Mountain Climber tracking ──────────────────────────────────────────
    private var maxMountainClimberDrive = Double.NaN
    /**
     * Smallest working-side drive among samples at or above the 0.42 raised threshold, so it stays
     * NaN until a knee first reaches that level.
     */
    private var minimumMountainClimberRaisedDrive = Double.NaN
    /**
     * Largest drive of the lower knee, taken only from samples where the higher knee counts as
     * raised.
     */
    private var maxMountainClimberOppositeDrive = Double.NaN
    private var minimumMountainClimberBodyLine = Double.NaN
    private var maxMountainClimberTorsoAngle = Double.NaN
    private var maxMountainClimberHipTravel = Double.NaN
    /**
     * Reference for hip travel; while this or the start torso length is NaN, the hip travel
     * maximum is never updated.
     */
    private var mountainClimberStartHipY = Double.NaN
    private var mountainClimberStartTorsoLength = Double.NaN

    // ── Sit-Up tracking ────────────────────────────────────────────────────
    private var minimumSitUpTorsoHipKneeAngle = Double.NaN
    /**
     * Sit-up knee angle is kept as both a minimum and a maximum from the same readings, giving the
     * knee's range across the rep.
     */
    private var minimumSitUpKneeAngle = Double.NaN
    private var maxSitUpKneeAngle = Double.NaN
    /**
     * Largest torso-hip-knee angle seen after sitUpTopSeen latched, i.e. how far the torso opened
     * again after the top.
     */
    private var maxSitUpReturnAngle = Double.NaN
    private var maxSitUpNeckForward = Double.NaN
    private var maxSitUpHipTravel = Double.NaN
    private var sitUpStartHipY = Double.NaN
    private var sitUpStartTorsoLength = Double.NaN
    /**
     * Latches true at the first primary angle of 100 or less; recordSitUpMetrics never clears it.
     */
    private var sitUpTopSeen = false

    // ── Crunch tracking ────────────────────────────────────────────────────
    private var minimumCrunchTorsoHipKneeAngle = Double.NaN
    private var minimumCrunchKneeAngle = Double.NaN
    private var maxCrunchKneeAngle = Double.NaN
    private var maxCrunchNeckForward = Double.NaN
    private var maxCrunchHipTravel = Double.NaN
    private var maxCrunchMovementSpeed = Double.NaN
    private var crunchStartHipY = Double.NaN
    private var crunchStartTorsoLength = Double.NaN
    /**
     * Largest torso-hip-knee angle above 105 seen after crunchTopSeen latched.
     */
    private var maxCrunchReturnAngle = Double.NaN
    /**
     * Latches true at the first primary angle of 105 or less and is never cleared by
     * recordCrunchMetrics.
     */
    private var crunchTopSeen = false

    // ── Plank tracking ─────────────────────────────────────────────────────
    private var minimumPlankBodyLine = Double.NaN
    private var maxPlankHipTravel = Double.NaN
    private var maxPlankWristLateralOffset = Double.NaN
    private var maxPlankNeckForward = Double.NaN
    private var maxPlankTorsoAngle = Double.NaN
    private var plankStartHipY = Double.NaN
    private var plankStartTorsoLength = Double.NaN

    // ── Wall Sit tracking ──────────────────────────────────────────────────
    private var maxWallSitKneeAngleDeviation = Double.NaN
    private var maxWallSitHipAngleDeviation = Double.NaN
    private var maxWallSitTorsoLean = Double.NaN
    private var maxWallSitHipTravel = Double.NaN
    /**
     * Largest knee-to-ankle ratio of the sample's own side, chosen by
     * workingWallSitKneeToAnkleOffset.
     */
    private var maxWallSitKneeToAnkleOffset = Double.NaN
    private var wallSitStartHipY = Double.NaN
    private var wallSitStartTorsoLength = Double.NaN

    /**
     * Takes the higher of the two knee drive ratios as the working knee and the lower as the
     * opposite knee, then updates drive, body line, torso and hip travel extremes.
     */
    private fun recordMountainClimberMetrics(sample: RepSample) {
        val leftDrive = sample.leftKneeDriveRatio
        val rightDrive = sample.rightKneeDriveRatio
        // Kotlin's maxOf and minOf on Double return NaN when either argument is NaN, so one
        // missing side makes both values NaN and the whole drive block is skipped. Example: left
        // 0.50, right 0.10 gives working 0.50 and opposing 0.10.
        val workingDrive = maxOf(leftDrive, rightDrive)
        val opposingDrive = minOf(leftDrive, rightDrive)
        if (workingDrive.isFinite()) {
            // The running value is checked before maxOf because a NaN start would make maxOf
            // return NaN on every later sample.
            maxMountainClimberDrive = if (maxMountainClimberDrive.isFinite()) {
                maxOf(maxMountainClimberDrive, workingDrive)
            } else {
                workingDrive
            }
            // Only samples whose higher knee reaches 0.42 count as raised; with left 0.50 and
            // right 0.10, the first such sample sets the raised minimum to 0.50 and the opposite
            // maximum to 0.10.
            if (workingDrive >= 0.42) {
                minimumMountainClimberRaisedDrive = if (minimumMountainClimberRaisedDrive.isFinite()) {
                    minOf(minimumMountainClimberRaisedDrive, workingDrive)
                } else {
                    workingDrive
                }
                if (opposingDrive.isFinite()) {
                    maxMountainClimberOppositeDrive = if (maxMountainClimberOppositeDrive.isFinite()) {
                        maxOf(maxMountainClimberOppositeDrive, opposingDrive)
                    } else {
                        opposingDrive
                    }
                }
                if (mountainClimberWorkingSide == null) {
                    // Ties go to LEFT, and the side is fixed by the first raised sample only.
                    mountainClimberWorkingSide = if (leftDrive >= rightDrive) "LEFT" else "RIGHT"
                }
            }
        }
        // For this exercise secondaryAngle is tracked as the lowest body line angle.
        if (sample.secondaryAngle.isFinite()) {
            minimumMountainClimberBodyLine = if (minimumMountainClimberBodyLine.isFinite()) {
                minOf(minimumMountainClimberBodyLine, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxMountainClimberTorsoAngle = if (maxMountainClimberTorsoAngle.isFinite()) {
                maxOf(maxMountainClimberTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        if (
            sample.hipY.isFinite() &&
            mountainClimberStartHipY.isFinite() &&
            mountainClimberStartTorsoLength.isFinite() &&
            mountainClimberStartTorsoLength > 0.001
        ) {
            // Travel is normalised by start torso length so it does not depend on distance from
            // the camera: hipY 0.55, start 0.50, torso 0.25 gives 0.05 / 0.25 = 0.2.
            val hipTravel = abs(sample.hipY - mountainClimberStartHipY) / mountainClimberStartTorsoLength
            maxMountainClimberHipTravel = if (maxMountainClimberHipTravel.isFinite()) {
                maxOf(maxMountainClimberHipTravel, hipTravel)
            } else {
                hipTravel
            }
        }
    }

    /**
     * Tracks the tightest torso-hip-knee angle, knee angle range, neck forward ratio, hip travel
     * and the angle reached on the way back after the top.
     */
    private fun recordSitUpMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minimumSitUpTorsoHipKneeAngle = if (minimumSitUpTorsoHipKneeAngle.isFinite()) {
                minOf(minimumSitUpTorsoHipKneeAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // The latch is set before the return check, so a sample at 100 or less never counts as
            // a return. Angles 140, 95, 120, 130 give: 140 ignored since no top yet, 95 latches,
            // return maximum 130.
            if (sample.primaryAngle <= 100.0) sitUpTopSeen = true
            if (sitUpTopSeen && sample.primaryAngle > 100.0) {
                maxSitUpReturnAngle = if (maxSitUpReturnAngle.isFinite()) {
                    maxOf(maxSitUpReturnAngle, sample.primaryAngle)
                } else {
                    sample.primaryAngle
                }
            }
        }
        if (sample.secondaryAngle.isFinite()) {
            minimumSitUpKneeAngle = if (minimumSitUpKneeAngle.isFinite()) {
                minOf(minimumSitUpKneeAngle, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
            maxSitUpKneeAngle = if (maxSitUpKneeAngle.isFinite()) {
                maxOf(maxSitUpKneeAngle, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxSitUpNeckForward = if (maxSitUpNeckForward.isFinite()) {
                maxOf(maxSitUpNeckForward, sample.neckForwardRatio)
            } else {
                sample.neckForwardRatio
            }
        }
        if (
            sample.hipY.isFinite() &&
            sitUpStartHipY.isFinite() &&
            sitUpStartTorsoLength.isFinite() &&
            sitUpStartTorsoLength > 0.001
        ) {
            val hipTravel = abs(sample.hipY - sitUpStartHipY) / sitUpStartTorsoLength
            // Same travel rule as the other exercises: absolute hip drift over start torso length,
            // keeping the largest.
            maxSitUpHipTravel = if (maxSitUpHipTravel.isFinite()) maxOf(maxSitUpHipTravel, hipTravel) else hipTravel
        }
    }

    /**
     * Mirrors the sit-up routine with a 105 threshold for the top, and also keeps the largest
     * movement speed ratio.
     */
    private fun recordCrunchMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minimumCrunchTorsoHipKneeAngle = if (minimumCrunchTorsoHipKneeAngle.isFinite()) {
                minOf(minimumCrunchTorsoHipKneeAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // Example: angles 130, 102, 118 leave 130 unused, latch at 102 and record 118 as the
            // return maximum.
            if (sample.primaryAngle <= 105.0) crunchTopSeen = true
            if (crunchTopSeen && sample.primaryAngle > 105.0) {
                maxCrunchReturnAngle = if (maxCrunchReturnAngle.isFinite()) {
                    maxOf(maxCrunchReturnAngle, sample.primaryAngle)
                } else {
                    sample.primaryAngle
                }
            }
        }
        if (sample.secondaryAngle.isFinite()) {
            minimumCrunchKneeAngle = if (minimumCrunchKneeAngle.isFinite()) {
                minOf(minimumCrunchKneeAngle, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
            maxCrunchKneeAngle = if (maxCrunchKneeAngle.isFinite()) {
                maxOf(maxCrunchKneeAngle, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxCrunchNeckForward = if (maxCrunchNeckForward.isFinite()) {
                maxOf(maxCrunchNeckForward, sample.neckForwardRatio)
            } else {
                sample.neckForwardRatio
            }
        }
        if (
            sample.hipY.isFinite() &&
            crunchStartHipY.isFinite() &&
            crunchStartTorsoLength.isFinite() &&
            crunchStartTorsoLength > 0.001
        ) {
            val hipTravel = abs(sample.hipY - crunchStartHipY) / crunchStartTorsoLength
            maxCrunchHipTravel = if (maxCrunchHipTravel.isFinite()) maxOf(maxCrunchHipTravel, hipTravel) else hipTravel
        }
        // Movement speed is recorded only for crunches among these routines.
        if (sample.movementSpeedRatio.isFinite()) {
            maxCrunchMovementSpeed = if (maxCrunchMovementSpeed.isFinite()) {
                maxOf(maxCrunchMovementSpeed, sample.movementSpeedRatio)
            } else {
                sample.movementSpeedRatio
            }
        }
    }

    /**
     * For a plank the primary angle is kept as its minimum body line, while wrist offset, neck
     * forward ratio, torso angle and hip travel keep their maxima; plankMetrics scores these
     * fields.
     */
    private fun recordPlankMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minimumPlankBodyLine = if (minimumPlankBodyLine.isFinite()) {
                minOf(minimumPlankBodyLine, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxPlankWristLateralOffset = if (maxPlankWristLateralOffset.isFinite()) {
                maxOf(maxPlankWristLateralOffset, sample.wristLateralOffsetRatio)
            } else {
                sample.wristLateralOffsetRatio
            }
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxPlankNeckForward = if (maxPlankNeckForward.isFinite()) {
                maxOf(maxPlankNeckForward, sample.neckForwardRatio)
            } else {
                sample.neckForwardRatio
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxPlankTorsoAngle = if (maxPlankTorsoAngle.isFinite()) {
                maxOf(maxPlankTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        if (
            sample.hipY.isFinite() &&
            plankStartHipY.isFinite() &&
            plankStartTorsoLength.isFinite() &&
            plankStartTorsoLength > 0.001
        ) {
            val hipTravel = abs(sample.hipY - plankStartHipY) / plankStartTorsoLength
            maxPlankHipTravel = if (maxPlankHipTravel.isFinite()) maxOf(maxPlankHipTravel, hipTravel) else hipTravel
        }
    }

    /**
     * Knee and hip angles are stored as distance from 90 degrees, so drifting either way counts
     * the same.
     */
    private fun recordWallSitMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            // Example: 104 gives 14 and 78 gives 12; the larger of the two is kept.
            val kneeDev = abs(sample.primaryAngle - 90.0)
            maxWallSitKneeAngleDeviation = if (maxWallSitKneeAngleDeviation.isFinite()) {
                maxOf(maxWallSitKneeAngleDeviation, kneeDev)
            } else {
                kneeDev
            }
        }
        if (sample.secondaryAngle.isFinite()) {
            val hipDev = abs(sample.secondaryAngle - 90.0)
            maxWallSitHipAngleDeviation = if (maxWallSitHipAngleDeviation.isFinite()) {
                maxOf(maxWallSitHipAngleDeviation, hipDev)
            } else {
                hipDev
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxWallSitTorsoLean = if (maxWallSitTorsoLean.isFinite()) {
                maxOf(maxWallSitTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // NaN when the sample side is neither LEFT nor RIGHT, and then nothing is recorded.
        val knAnkDev = workingWallSitKneeToAnkleOffset(sample)
        if (knAnkDev.isFinite()) {
            maxWallSitKneeToAnkleOffset = if (maxWallSitKneeToAnkleOffset.isFinite()) {
                maxOf(maxWallSitKneeToAnkleOffset, knAnkDev)
            } else {
                knAnkDev
            }
        }
        if (
            sample.hipY.isFinite() &&
            wallSitStartHipY.isFinite() &&
            wallSitStartTorsoLength.isFinite() &&
            wallSitStartTorsoLength > 0.001
        ) {
            val hipTravel = abs(sample.hipY - wallSitStartHipY) / wallSitStartTorsoLength
            maxWallSitHipTravel = if (maxWallSitHipTravel.isFinite()) maxOf(maxWallSitHipTravel, hipTravel) else hipTravel
        }
    }

    /**
     * Picks the knee-to-ankle ratio of the sample's own side; any other side value yields NaN.
     */
    private fun workingWallSitKneeToAnkleOffset(sample: RepSample): Double {
        return when (sample.side) {
            BodySide.LEFT -> sample.leftKneeToAnkleOffsetRatio
            BodySide.RIGHT -> sample.rightKneeToAnkleOffsetRatio
            else -> Double.NaN
        }
    }

    /**
     * Converts each plank extreme to a 0–100 score by subtracting excess over a tolerance as a
     * share of a budget, rounding, and clamping; an unseen figure gives a null score.
     */
    private fun plankMetrics(): PlankQualityMetrics? {
        // Nothing is computed unless isPlankHold returns true.
        if (!isPlankHold()) return null

        val bodyLine = minimumPlankBodyLine
        val bodyLinePercent = bodyLine.takeIf { it.isFinite() }?.let { angle ->
            val allowedDeviation = 15.0
            // Only sagging below 165 degrees costs points, at 15 degrees for the full 100: 159
            // gives 6 / 15 = 40 lost, so 60; 150 or less gives 0.
            val deviation = (165.0 - angle).coerceAtLeast(0.0)
            (100.0 - deviation / allowedDeviation * 100.0).roundToInt().coerceIn(0, 100)
        }
        val hipTravel = maxPlankHipTravel
        // Any hip travel counts against the 0.12 budget: 0.03 gives 100 − 25 = 75, and 0.12 or
        // more gives 0.
        val hipStabilityPercent = hipTravel.takeIf { it.isFinite() }?.let { travel ->
            val travelBudget = 0.12
            (100.0 - travel / travelBudget * 100.0).roundToInt().coerceIn(0, 100)
        }
        val wristOffset = maxPlankWristLateralOffset
        // The first 0.18 of wrist offset is free: 0.28 gives excess 0.10, 0.10 / 0.25 = 40 lost,
        // so 60; 0.43 or more gives 0.
        val wristStabilityPercent = wristOffset.takeIf { it.isFinite() }?.let { offset ->
            val offsetTolerance = 0.18
            val offsetBudget = 0.25
            val excess = (offset - offsetTolerance).coerceAtLeast(0.0)
            (100.0 - excess / offsetBudget * 100.0).roundToInt().coerceIn(0, 100)
        }
        val neckForward = maxPlankNeckForward
        // Neck forward up to 0.20 is free: 0.30 gives 0.10 / 0.40 = 25 lost, so 75; 0.60 or more
        // gives 0.
        val neckPositionPercent = neckForward.takeIf { it.isFinite() }?.let { forward ->
            val tolerance = 0.20
            val budget = 0.40
            val excess = (forward - tolerance).coerceAtLeast(0.0)
            (100.0 - excess / budget * 100.0).roundToInt().coerceIn(0, 100)
        }
        val torsoAngle = maxPlankTorsoAngle
        // Torso angle up to 10 degrees is free: 16 gives 6 / 20 = 30 lost, so 70; 30 or more gives
        // 0.
        val torsoControlPercent = torsoAngle.takeIf { it.isFinite() }?.let { angle ->
            val tolerance = 10.0
            val budget = 20.0
            val excess = (angle - tolerance).coerceAtLeast(0.0)
            (100.0 - excess / budget * 100.0).roundToInt().coerceIn(0, 100)
        }

        // Raw figures go out alongside the scores; ratios are clamped to 0–10, angles pass
        // unclamped, and any NaN figure becomes null.
        val metrics = PlankQualityMetrics(
            workingSide = plankWorkingSide,
            bodyLineControlPercent = bodyLinePercent,
            minimumBodyLineAngleDegrees = bodyLine.takeIf { it.isFinite() },
            hipStabilityPercent = hipStabilityPercent,
            maxHipTravelRatio = hipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristStackControlPercent = wristStabilityPercent,
            maxWristLateralOffsetRatio = wristOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            neckPositionPercent = neckPositionPercent,
            maxNeckForwardRatio = neckForward.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            torsoControlPercent = torsoControlPercent,
            maxTorsoAngleDegrees = torsoAngle.takeIf { it.isFinite() }
        )

        // When every field is null no plank data was gathered, so null is returned instead of an
        // empty result.
        return if (listOf(
                metrics.workingSide,
                metrics.bodyLineControlPercent,
                metrics.minimumBodyLineAngleDegrees,
                metrics.hipStabilityPercent,
                metrics.maxHipTravelRatio,
                metrics.wristStackControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.neckPositionPercent,
                metrics.maxNeckForwardRatio,
                metrics.torsoControlPercent,
                metrics.maxTorsoAngleDegrees
            ).all { it == null }
        ) {
            null
        } else {
            metrics
        }
    }

}
