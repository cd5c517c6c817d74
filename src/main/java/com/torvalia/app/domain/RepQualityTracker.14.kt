/*
 * Tracks per-rep form for push-ups, dips and face pulls by folding a stream of RepSample readings
 * into running extremes, then turns those extremes into bounded degree, ratio and 0–100 percent
 * scores. Every extreme starts as NaN, meaning "no finite reading yet", so each record step
 * replaces NaN with the first finite value and keeps the min or max after that. Arm symmetry is
 * kept instead as a running sum and count, so its score is a mean over samples. The metrics
 * builders return null unless isDips() or isFacePull() holds, and also return null when every
 * field would be empty.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DipsQualityMetrics
import com.torvalia.app.model.FacePullQualityMetrics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class RepQualityTracker {
    /**
     * NaN marks a push-up extreme with no finite sample yet; recordPushUpMetrics writes to this
     * group.
     */
    private var maxPushUpElbowExtension = Double.NaN
    private var minPushUpElbowAngle = Double.NaN
    private var maxPushUpBodyLineDeviation = Double.NaN
    private var maxPushUpTorsoLean = Double.NaN
    private var maxPushUpWristLateralOffset = Double.NaN

    /**
     * Dips state written by recordDipsMetrics and read by dipsMetrics.
     */
    private var minDipsElbowAngle = Double.NaN
    private var maxDipsElbowExtension = Double.NaN
    private var maxDipsShoulderDrop = Double.NaN
    private var maxDipsShoulderPathAngle = Double.NaN
    private var maxDipsTorsoAngle = Double.NaN
    private var maxDipsWristLateralOffset = Double.NaN
    private var maxDipsMovementSpeed = Double.NaN
    /**
     * Baseline for the shoulder-drop ratio; while either baseline is not finite, or the torso
     * length is 0.001 or less, no drop is recorded.
     */
    private var dipsStartShoulderY = Double.NaN
    private var dipsStartTorsoLength = Double.NaN
    /**
     * Set once any finite elbow angle reaches 95 degrees or less; it decides whether
     * returnControlPercent is 100 or 0.
     */
    private var dipsBottomSeen = false
    /**
     * Sum and count of per-sample symmetry values; the reported percent is sum / count.
     */
    private var dipsSymmetrySum = 0.0
    private var dipsSymmetryCount = 0
    private var dipsWorkingSide: String? = null

    /**
     * Face-pull state with the same NaN-means-unset rule, read by facePullMetrics.
     */
    private var minFacePullElbowAngle = Double.NaN
    private var maxFacePullElbowExtension = Double.NaN
    private var minFacePullFaceDistance = Double.NaN
    private var maxFacePullUpperArmTorsoAngle = Double.NaN
    private var maxFacePullElbowPathDeviation = Double.NaN
    private var maxFacePullWristSeparation = Double.NaN
    private var maxFacePullTorsoAngle = Double.NaN
    private var maxFacePullWristLateralOffset = Double.NaN
    private var maxFacePullMovementSpeed = Double.NaN
    /**
     * Turns returnControlPercent into 100 when set, 0 otherwise, once a finite minimum elbow angle
     * exists.
     */
    private var facePullPullSeen = false
    private var facePullSymmetrySum = 0.0
    private var facePullSymmetryCount = 0
    private var facePullWorkingSide: String? = null

    /**
     * Builds the face-pull report from the tracked extremes; each score is null when its source
     * value is still NaN.
     */
    private fun facePullMetrics(): FacePullQualityMetrics? {
        if (!isFacePull()) return null

        val metrics = FacePullQualityMetrics(
            workingSide = facePullWorkingSide,
            minimumElbowAngleDegrees = minFacePullElbowAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxFacePullElbowExtension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            pullRangeControlPercent = minFacePullElbowAngle.takeIf { it.isFinite() }?.let { elbow ->
                (100.0 - abs(elbow - 80.0) / 45.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            minimumFaceToWristDistanceRatio = minFacePullFaceDistance.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            faceHeightControlPercent = minFacePullFaceDistance.takeIf { it.isFinite() }?.let { distance ->
                (100.0 - max(distance - 0.12, 0.0) / 0.30 * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxUpperArmTorsoAngleDegrees = maxFacePullUpperArmTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxElbowPathDeviationDegrees = maxFacePullElbowPathDeviation.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxFacePullElbowPathDeviation.takeIf { it.isFinite() }?.let { deviation ->
                (100.0 - deviation / 40.0 * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxWristSeparationRatio = maxFacePullWristSeparation.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            shoulderRotationControlPercent = maxFacePullWristSeparation.takeIf { it.isFinite() }?.let { separation ->
                (100.0 - abs(separation - 1.0) / 0.75 * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxTorsoAngleDegrees = maxFacePullTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxFacePullTorsoAngle.takeIf { it.isFinite() }?.let { angle ->
                (100.0 - angle / 30.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxWristLateralOffsetRatio = maxFacePullWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristPathControlPercent = maxFacePullWristLateralOffset.takeIf { it.isFinite() }?.let { offset ->
                (100.0 - offset / 1.20 * 100.0).roundToInt().coerceIn(0, 100)
            },
            armSymmetryPercent = if (facePullSymmetryCount > 0) {
                (facePullSymmetrySum / facePullSymmetryCount.toDouble()).roundToInt().coerceIn(0, 100)
            } else {
                null
            },
            tempoControlPercent = maxFacePullMovementSpeed.takeIf { it.isFinite() }?.let { speed ->
                (100.0 - max(speed - 0.9, 0.0) /
                    0.9 * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxMovementSpeedRatio = maxFacePullMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            returnControlPercent = minFacePullElbowAngle.takeIf { it.isFinite() }?.let { if (facePullPullSeen) 100 else 0 },
        )
        // A report whose fields are all null counts as "nothing measured" and becomes null; a set
        // workingSide alone is enough to keep it.
        return if (
            listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.pullRangeControlPercent,
                metrics.minimumFaceToWristDistanceRatio,
                metrics.faceHeightControlPercent,
                metrics.maxUpperArmTorsoAngleDegrees,
                metrics.maxElbowPathDeviationDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxWristSeparationRatio,
                metrics.shoulderRotationControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristPathControlPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent,
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    // Percent agreement between a left and right value; null when either side is not finite.
    private fun pairSymmetry(left: Double, right: Double): Double? {
        // Returns null so the caller can drop the pair; dipsSymmetryValue uses listOfNotNull to do
        // this.
        if (!left.isFinite() || !right.isFinite()) return null
        // The 0.01 floor keeps the division defined when both values are zero; in that case the
        // difference is 0 and the result is 100.
        val scale = max(max(abs(left), abs(right)), 0.01)
        // Relative difference against the larger magnitude, e.g. 100 and 90 give scale 100 and 100
        // − 10 = 90; opposite signs can exceed 100% difference and clamp to 0.
        return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
    }

    /**
     * Takes the worse of the elbow and upper-arm symmetries, so one lopsided joint lowers the
     * sample; null when neither pair is finite, and then the sample is not counted.
     */
    private fun dipsSymmetryValue(sample: RepSample): Double? =
        listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
        ).minOrNull()

    /**
     * Folds one dips sample into the running extremes; it must be called per sample before
     * dipsMetrics reads them.
     */
    private fun recordDipsMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minDipsElbowAngle = if (minDipsElbowAngle.isFinite()) {
                min(minDipsElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxDipsElbowExtension = if (maxDipsElbowExtension.isFinite()) {
                max(maxDipsElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // 95 degrees or less counts as reaching the bottom, even if the arm never extends
            // again afterwards.
            if (sample.primaryAngle <= 95.0) {
                dipsBottomSeen = true
            }
        }
        // The drop needs a finite baseline and a torso length above 0.001 so the ratio does not
        // blow up on a tiny length.
        if (
            sample.shoulderY.isFinite() &&
            dipsStartShoulderY.isFinite() &&
            dipsStartTorsoLength.isFinite() &&
            dipsStartTorsoLength > 0.001
        ) {
            // Drop as a fraction of torso length, e.g. start 0.40, sample 0.49, torso 0.5 give
            // 0.18; a negative change clamps to 0.
            val drop = ((sample.shoulderY - dipsStartShoulderY) / dipsStartTorsoLength).coerceIn(0.0, 10.0)
            maxDipsShoulderDrop = maxFinite(maxDipsShoulderDrop, drop)
        }
        if (sample.secondaryAngle.isFinite()) {
            // Absolute values are tracked, so left or right path and lean count the same.
            maxDipsShoulderPathAngle = maxFinite(maxDipsShoulderPathAngle, abs(sample.secondaryAngle))
        }
        if (sample.torsoAngle.isFinite()) {
            maxDipsTorsoAngle = maxFinite(maxDipsTorsoAngle, abs(sample.torsoAngle))
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxDipsWristLateralOffset = maxFinite(maxDipsWristLateralOffset, abs(sample.wristLateralOffsetRatio))
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxDipsMovementSpeed = maxFinite(maxDipsMovementSpeed, sample.movementSpeedRatio)
        }
        // Samples without a symmetry value change neither the sum nor the count, so they do not
        // dilute the mean.
        dipsSymmetryValue(sample)?.let {
            dipsSymmetrySum += it
            dipsSymmetryCount += 1
        }
    }

    /**
     * Builds the dips report; percent scores fall linearly from 100 as the tracked value moves
     * past its target and clamp to 0..100.
     */
    private fun dipsMetrics(): DipsQualityMetrics? {
        if (!isDips()) return null

        val metrics = DipsQualityMetrics(
            workingSide = dipsWorkingSide,
            minimumElbowAngleDegrees = minDipsElbowAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxDipsElbowExtension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            depthControlPercent = maxDipsShoulderDrop.takeIf { it.isFinite() }?.let { drop ->
                (100.0 - abs(drop - 0.18) / 0.22 * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxShoulderDropRatio = maxDipsShoulderDrop.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            maxShoulderPathAngleDegrees = maxDipsShoulderPathAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            shoulderPathControlPercent = maxDipsShoulderPathAngle.takeIf { it.isFinite() }?.let { angle ->
                (100.0 - max(angle - 70.0, 0.0) / 45.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxTorsoAngleDegrees = maxDipsTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxDipsTorsoAngle.takeIf { it.isFinite() }?.let { angle ->
                (100.0 - angle / 35.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxWristLateralOffsetRatio = maxDipsWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristStackControlPercent = maxDipsWristLateralOffset.takeIf { it.isFinite() }?.let { offset ->
                (100.0 - offset / 0.90 * 100.0).roundToInt().coerceIn(0, 100)
            },
            armSymmetryPercent = if (dipsSymmetryCount > 0) {
                (dipsSymmetrySum / dipsSymmetryCount.toDouble()).roundToInt().coerceIn(0, 100)
            } else {
                null
            },
            tempoControlPercent = maxDipsMovementSpeed.takeIf { it.isFinite() }?.let { speed ->
                (100.0 - max(speed - 0.9, 0.0) /
                    0.9 * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxMovementSpeedRatio = maxDipsMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            returnControlPercent = minDipsElbowAngle.takeIf { it.isFinite() }?.let { if (dipsBottomSeen) 100 else 0 },
        )
        return if (
            listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.depthControlPercent,
                metrics.maxShoulderDropRatio,
                metrics.maxShoulderPathAngleDegrees,
                metrics.shoulderPathControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristStackControlPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent,
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    /**
     * Folds one push-up sample into its extremes, using the same NaN-as-unset seeding as the dips
     * fields.
     */
    private fun recordPushUpMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minPushUpElbowAngle = if (minPushUpElbowAngle.isFinite()) {
                min(minPushUpElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxPushUpElbowExtension = if (maxPushUpElbowExtension.isFinite()) {
                max(maxPushUpElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
        }
        if (sample.secondaryAngle.isFinite()) {
            // Body-line deviation from a straight 180 degrees, e.g. 165 gives 15; angles above 180
            // count as 0.
            val deviation = max(180.0 - sample.secondaryAngle, 0.0)
            maxPushUpBodyLineDeviation = if (maxPushUpBodyLineDeviation.isFinite()) {
                max(maxPushUpBodyLineDeviation, deviation)
            } else {
                deviation
            }
        }
        if (sample.torsoAngle.isFinite()) {
            // The signed torso angle is kept as is, not its absolute value, so the largest
            // positive value wins.
            maxPushUpTorsoLean = if (maxPushUpTorsoLean.isFinite()) {
                max(maxPushUpTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            // The magnitude is tracked, so offsets to either side are compared equally.
            val offset = abs(sample.wristLateralOffsetRatio)
            maxPushUpWristLateralOffset = if (maxPushUpWristLateralOffset.isFinite()) {
                max(maxPushUpWristLateralOffset, offset)
            } else {
                offset
            }
        }
    }

}
