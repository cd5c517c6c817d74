/*
 * Accumulates form statistics for bent-over rows and pull-ups from a stream of RepSample frames,
 * and turns the row statistics into a BentOverRowQualityMetrics of raw extremes plus 0–100 control
 * scores. Each record method folds one sample into running minimums, maximums and symmetry sums
 * held in mutable fields. It skips any sample value that is not finite. The fields start as NaN or
 * zero, so reading metrics before any sample has been recorded yields nulls. State carries across
 * calls, so every sample must be recorded before the metrics are built.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BentOverRowQualityMetrics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class RepQualityTracker {
    /**
     * Set once any finite elbow reading reaches 95 degrees or less. returnControlPercent gives 100
     * only if this is set and the elbow also extended to 145 or more, otherwise 0.
     */
    private var bentOverRowPullSeen = false
    /**
     * Sum and count together give the mean symmetry score. Checking that the count is positive
     * keeps zero samples from producing NaN; arm symmetry becomes null instead.
     */
    private var bentOverRowSymmetryCount = 0
    private var bentOverRowSymmetrySum = 0.0
    /**
     * Copied unchanged into workingSide. A non-null value alone is enough for bentOverRowMetrics
     * to return a result rather than null.
     */
    private var bentOverRowWorkingSide: String? = null
    private var pullUpSymmetryCount = 0
    private var pullUpSymmetrySum = 0.0
    private var pullUpTopSeen = false
    /**
     * NaN means "no value yet" here and in every Double field below. Each update checks finiteness
     * first, so the first finite reading replaces NaN; min or max against NaN would otherwise keep
     * NaN forever.
     */
    private var bentOverRowStartHipY = Double.NaN
    /**
     * Reference length that scales hip travel. Values at or below 0.001 disable hip travel
     * entirely, so the ratio never divides by zero or a near-zero length.
     */
    private var bentOverRowStartTorsoLength = Double.NaN
    private var minBentOverRowElbowAngle = Double.NaN
    private var maxBentOverRowElbowExtension = Double.NaN
    private var minBentOverRowTorsoAngle = Double.NaN
    private var maxBentOverRowTorsoAngle = Double.NaN
    private var maxBentOverRowHingeDeviation = Double.NaN
    private var minBentOverRowBackRounding = Double.NaN
    private var maxBentOverRowNeckForward = Double.NaN
    private var maxBentOverRowElbowPathDeviation = Double.NaN
    private var maxBentOverRowWristLift = Double.NaN
    private var maxBentOverRowWristLateralOffset = Double.NaN
    private var maxBentOverRowHipTravel = Double.NaN
    private var maxBentOverRowMovementSpeed = Double.NaN
    /**
     * Starting shoulder height for the pull-up. Body rise is measured from here and divided by
     * pullUpStartTorsoLength.
     */
    private var pullUpStartShoulderY = Double.NaN
    private var pullUpStartTorsoLength = Double.NaN
    private var minPullUpElbowAngle = Double.NaN
    private var maxPullUpElbowExtension = Double.NaN
    private var maxPullUpHeadOverHands = Double.NaN
    private var maxPullUpBodyRise = Double.NaN
    private var maxPullUpUpperArmTorsoAngle = Double.NaN
    private var maxPullUpElbowPathDeviation = Double.NaN
    private var maxPullUpTorsoAngle = Double.NaN
    private var maxPullUpWristLateralOffset = Double.NaN
    private var maxPullUpGripWidth = Double.NaN
    private var maxPullUpMovementSpeed = Double.NaN

    /**
     * Folds one frame into the row statistics. Each metric is guarded on its own, so a frame with
     * some non-finite fields still updates the others.
     */
    private fun recordBentOverRowMetrics(sample: RepSample) {
        if (abs(sample.primaryAngle).isFinite()) {
            // primaryAngle feeds both extremes: its minimum is the tightest pull and its maximum
            // the fullest extension.
            minBentOverRowElbowAngle = if (abs(minBentOverRowElbowAngle).isFinite()) {
                min(minBentOverRowElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxBentOverRowElbowExtension = if (abs(maxBentOverRowElbowExtension).isFinite()) {
                max(maxBentOverRowElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            if (sample.primaryAngle <= 95.0) {
                bentOverRowPullSeen = true
            }
        }
        if (abs(sample.torsoAngle).isFinite()) {
            minBentOverRowTorsoAngle = if (abs(minBentOverRowTorsoAngle).isFinite()) {
                min(minBentOverRowTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
            maxBentOverRowTorsoAngle = if (abs(maxBentOverRowTorsoAngle).isFinite()) {
                max(maxBentOverRowTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
            // Distance outside the 35–80 degree torso band, and zero inside it. For example, a
            // torso at 30 degrees gives 5, which hingeControlPercent turns into 100 - 5/20*100 =
            // 75.
            val hingeDeviation = when {
                sample.torsoAngle < 35.0 -> 35.0 - sample.torsoAngle
                sample.torsoAngle > 80.0 -> sample.torsoAngle - 80.0
                else -> 0.0
            }
            maxBentOverRowHingeDeviation = maxFinite(maxBentOverRowHingeDeviation, hingeDeviation)
        }
        // Only the lowest back-rounding angle is kept, because scoring penalises only values below
        // 145.
        if (abs(sample.backRoundingAngle).isFinite()) {
            minBentOverRowBackRounding = if (abs(minBentOverRowBackRounding).isFinite()) {
                min(minBentOverRowBackRounding, sample.backRoundingAngle)
            } else {
                sample.backRoundingAngle
            }
        }
        if (abs(sample.neckForwardRatio).isFinite()) {
            maxBentOverRowNeckForward = maxFinite(maxBentOverRowNeckForward, sample.neckForwardRatio)
        }
        if (abs(sample.secondaryAngle).isFinite()) {
            // Applies the same band idea to secondaryAngle with limits of 45–135 degrees. For
            // example, 150 gives 15, later scored as 100 - 15/45*100 ≈ 67.
            val elbowPathDeviation = when {
                sample.secondaryAngle < 45.0 -> 45.0 - sample.secondaryAngle
                sample.secondaryAngle > 135.0 -> sample.secondaryAngle - 135.0
                else -> 0.0
            }
            maxBentOverRowElbowPathDeviation = maxFinite(maxBentOverRowElbowPathDeviation, elbowPathDeviation)
        }
        if (abs(sample.wristLiftRatio).isFinite()) {
            maxBentOverRowWristLift = maxFinite(maxBentOverRowWristLift, sample.wristLiftRatio)
        }
        // Uses the absolute value, so drift to either side counts the same.
        if (abs(sample.wristLateralOffsetRatio).isFinite()) {
            maxBentOverRowWristLateralOffset = maxFinite(
                maxBentOverRowWristLateralOffset,
                abs(sample.wristLateralOffsetRatio)
            )
        }
        // Needs a finite current hip, a finite start hip and a start torso length above 0.001. If
        // any is missing, the frame leaves hip travel untouched.
        if (abs(sample.hipY).isFinite() && abs(bentOverRowStartHipY).isFinite() && abs(bentOverRowStartTorsoLength).isFinite() && bentOverRowStartTorsoLength > 0.001) {
            // For example, a hip 0.02 away from its start with a torso length of 0.4 gives 0.05,
            // which scores 100 - 0.05/0.10*100 = 50. The ratio is clamped to 0–10 before folding.
            val hipTravel = abs(sample.hipY - bentOverRowStartHipY) / bentOverRowStartTorsoLength
            maxBentOverRowHipTravel = maxFinite(
                maxBentOverRowHipTravel,
                hipTravel.coerceIn(0.0, 10.0)
            )
        }
        if (abs(sample.movementSpeedRatio).isFinite()) {
            maxBentOverRowMovementSpeed = maxFinite(maxBentOverRowMovementSpeed, sample.movementSpeedRatio)
        }
        // Frames for which bentOverRowSymmetryValue returns null add nothing to either the sum or
        // the count.
        bentOverRowSymmetryValue(sample)?.let { symmetry ->
            bentOverRowSymmetrySum += symmetry
            bentOverRowSymmetryCount += 1
        }
    }

    /**
     * Returns null when isBentOverRow() is false or when every field would be null. Each percent
     * maps a recorded extreme linearly onto 100 at its ideal value and clamps the result to 0–100.
     */
    private fun bentOverRowMetrics(): BentOverRowQualityMetrics? {
        if (!isBentOverRow()) return null
        // An elbow minimum of 80 degrees scores 100 for pull range, and each degree away costs
        // 100/45; a minimum of 98 gives 60. Back neutrality loses 100/35 per degree below 145.
        // Neck control loses 100 for every 0.35 beyond 0.35. Tempo loses 100 for every 0.90 beyond
        // 0.90, so a peak speed of 1.35 gives 50. Return control is all or nothing.
        val sample = BentOverRowQualityMetrics(
            workingSide = bentOverRowWorkingSide,
            minimumElbowAngleDegrees = minBentOverRowElbowAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxBentOverRowElbowExtension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            pullRangeControlPercent = minBentOverRowElbowAngle.takeIf { it.isFinite() }?.let { elbow ->
                (100.0 - (abs(elbow - 80.0) / 45.0 * 100.0)).roundToInt().coerceIn(0, 100)
            },
            minimumTorsoAngleDegrees = minBentOverRowTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxTorsoAngleDegrees = maxBentOverRowTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            hingeControlPercent = maxBentOverRowHingeDeviation.takeIf { it.isFinite() }?.let { deviation ->
                (100.0 - (deviation / 20.0 * 100.0)).roundToInt().coerceIn(0, 100)
            },
            minimumBackRoundingAngleDegrees = minBentOverRowBackRounding.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            backNeutralityControlPercent = minBentOverRowBackRounding.takeIf { it.isFinite() }?.let { value ->
                val deviation = (145.0 - value).coerceAtLeast(0.0)
                (100.0 - (deviation / 35.0 * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxNeckForwardRatio = maxBentOverRowNeckForward.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            neckControlPercent = maxBentOverRowNeckForward.takeIf { it.isFinite() }?.let { forward ->
                val deviation = (forward - 0.35).coerceAtLeast(0.0)
                (100.0 - (deviation / 0.35 * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxElbowPathDeviationDegrees = maxBentOverRowElbowPathDeviation.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxBentOverRowElbowPathDeviation.takeIf { it.isFinite() }?.let { deviation ->
                (100.0 - (deviation / 45.0 * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxWristLiftRatio = maxBentOverRowWristLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            maxWristLateralOffsetRatio = maxBentOverRowWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristPathControlPercent = maxBentOverRowWristLateralOffset.takeIf { it.isFinite() }?.let { offset ->
                (100.0 - (offset / 0.90 * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxHipTravelRatio = maxBentOverRowHipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            hipStabilityControlPercent = maxBentOverRowHipTravel.takeIf { it.isFinite() }?.let { travel ->
                (100.0 - (travel / 0.10 * 100.0)).roundToInt().coerceIn(0, 100)
            },
            armSymmetryPercent = bentOverRowSymmetryCount.takeIf { it > 0 }?.let { count ->
                (bentOverRowSymmetrySum / count).roundToInt().coerceIn(0, 100)
            },
            tempoControlPercent = maxBentOverRowMovementSpeed.takeIf { it.isFinite() }?.let { speed ->
                val excess = (speed - 0.90).coerceAtLeast(0.0)
                (100.0 - (excess / 0.90 * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxMovementSpeedRatio = maxBentOverRowMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            returnControlPercent = maxBentOverRowElbowExtension.takeIf { it.isFinite() }?.let { extension ->
                if (bentOverRowPullSeen && extension >= 145.0) 100 else 0
            }
        )
        // Only report the metrics when at least one of them could be computed.
        return sample.takeIf {
            // The nulls come only from NaN sentinels, a zero symmetry count or a null working
            // side. A tracker that has recorded no samples therefore returns null here.
            listOf(
                it.workingSide,
                it.minimumElbowAngleDegrees,
                it.maxElbowExtensionDegrees,
                it.pullRangeControlPercent,
                it.minimumTorsoAngleDegrees,
                it.maxTorsoAngleDegrees,
                it.hingeControlPercent,
                it.minimumBackRoundingAngleDegrees,
                it.backNeutralityControlPercent,
                it.maxNeckForwardRatio,
                it.neckControlPercent,
                it.maxElbowPathDeviationDegrees,
                it.elbowPathControlPercent,
                it.maxWristLiftRatio,
                it.maxWristLateralOffsetRatio,
                it.wristPathControlPercent,
                it.maxHipTravelRatio,
                it.hipStabilityControlPercent,
                it.armSymmetryPercent,
                it.tempoControlPercent,
                it.maxMovementSpeedRatio,
                it.returnControlPercent
            ).any { value -> value != null }
        }
    }

    /**
     * Scores left/right balance as the worst of up to three pair similarities, so one lopsided
     * pair lowers the whole frame. It returns null only when no pair is fully finite.
     */
    private fun pullUpSymmetryValue(sample: RepSample): Double? {
        // Percentage similarity of a left/right pair, or null if either side is not finite.
        fun pairSymmetry(left: Double, right: Double): Double? {
            if (!abs(left).isFinite() || !abs(right).isFinite()) return null
            // Dividing by the larger magnitude makes the score relative, and the 0.01 floor avoids
            // division by zero when both sides are near zero. For example, elbows at 90 and 81
            // give 100 - 9/90*100 = 90.
            val scale = max(abs(left), abs(right)).coerceAtLeast(0.01)
            return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
        }
        return listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
            pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        ).minOrNull()
    }

    /**
     * Pull-up counterpart of recordBentOverRowMetrics, with the same per-field guards. It also
     * tracks head-over-hands, body rise, upper-arm angle and grip width extremes.
     */
    private fun recordPullUpMetrics(sample: RepSample) {
        if (abs(sample.primaryAngle).isFinite()) {
            minPullUpElbowAngle = if (abs(minPullUpElbowAngle).isFinite()) {
                min(minPullUpElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxPullUpElbowExtension = if (abs(maxPullUpElbowExtension).isFinite()) {
                max(maxPullUpElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // A finite elbow at 105 degrees or less marks the top of the pull as reached. This
            // threshold is looser than the row's 95.
            if (sample.primaryAngle <= 105.0) {
                pullUpTopSeen = true
            }
        }
        if (abs(sample.headOverHandsRatio).isFinite()) {
            maxPullUpHeadOverHands = maxFinite(maxPullUpHeadOverHands, sample.headOverHandsRatio)
        }
        if (abs(sample.shoulderY).isFinite() && abs(pullUpStartShoulderY).isFinite() && abs(pullUpStartTorsoLength).isFinite() && pullUpStartTorsoLength > 0.001) {
            // Start minus current, so a y smaller than at the start counts as rise and a larger y
            // clamps to 0. For example, a start of 0.5, a current value of 0.3 and a torso length
            // of 0.4 give 0.5.
            val bodyRise = ((pullUpStartShoulderY - sample.shoulderY) / pullUpStartTorsoLength)
                .coerceIn(0.0, 10.0)
            maxPullUpBodyRise = maxFinite(maxPullUpBodyRise, bodyRise)
        }
        if (abs(sample.upperArmTorsoAngle).isFinite()) {
            maxPullUpUpperArmTorsoAngle = maxFinite(
                maxPullUpUpperArmTorsoAngle,
                abs(sample.upperArmTorsoAngle)
            )
        }
        if (abs(sample.secondaryAngle).isFinite()) {
            val elbowPathDeviation = when {
                sample.secondaryAngle < 45.0 -> 45.0 - sample.secondaryAngle
                // The pull-up band tops out at 130 degrees, rather than the row's 135.
                sample.secondaryAngle > 130.0 -> sample.secondaryAngle - 130.0
                else -> 0.0
            }
            maxPullUpElbowPathDeviation = maxFinite(maxPullUpElbowPathDeviation, elbowPathDeviation)
        }
        if (abs(sample.torsoAngle).isFinite()) {
            // Torso lean is stored as a magnitude, so leaning either way counts equally.
            maxPullUpTorsoAngle = maxFinite(maxPullUpTorsoAngle, abs(sample.torsoAngle))
        }
        if (abs(sample.wristLateralOffsetRatio).isFinite()) {
            maxPullUpWristLateralOffset = maxFinite(
                maxPullUpWristLateralOffset,
                abs(sample.wristLateralOffsetRatio)
            )
        }
        if (abs(sample.gripWidthRatio).isFinite()) {
            maxPullUpGripWidth = maxFinite(maxPullUpGripWidth, sample.gripWidthRatio)
        }
        if (abs(sample.movementSpeedRatio).isFinite()) {
            maxPullUpMovementSpeed = maxFinite(maxPullUpMovementSpeed, sample.movementSpeedRatio)
        }
        // The mean of these per-frame worst-pair scores is later the sum divided by the count.
        // Frames with no finite pair are left out.
        pullUpSymmetryValue(sample)?.let { symmetry ->
            pullUpSymmetrySum += symmetry
            pullUpSymmetryCount += 1
        }
    }

}
