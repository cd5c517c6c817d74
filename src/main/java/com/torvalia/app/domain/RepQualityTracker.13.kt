/*
 * Collects per-rep extremes and symmetry averages from pose samples for pull-ups and face pulls,
 * then turns them into clamped raw values and 0–100 control scores. recordFacePullMetrics folds
 * each RepSample into the running face-pull min/max fields and a symmetry sum and count. Its
 * symmetry figure comes from facePullSymmetryValue, which keeps the weakest of several left/right
 * pair scores. pullUpMetrics reads the pull-up fields only while isPullUp is true and packs each
 * finite value, with its score, into PullUpQualityMetrics. All of this state lives in the private
 * fields and carries over between calls.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.PullUpQualityMetrics
import kotlin.math.roundToInt

// Movement quality tracker.
class RepQualityTracker {

    private var minPullUpElbowAngle = 0.0 // on pull (from straight)
    private var maxPullUpElbowExtension = 0.0 // on return (to straight)

    // ---- Pull-up specific ----
    private var pullUpWorkingSide: String? = null
    /**
     * Read by pullUpMetrics for returnControlPercent: 100 when set, 0 when not, and null when the
     * minimum elbow angle is not finite.
     */
    private var pullUpTopSeen = false
    // Chin-to-bar proxy: head height over the hands.
    private var maxPullUpHeadOverHands = 0.0
    // Max body rise toward the bar.
    private var maxPullUpBodyRise = 0.0
    // Max angle between upper arm and torso.
    private var maxPullUpUpperArmTorsoAngle = 0.0
    // Elbow path proxy: max deviation from the ideal path.
    private var maxPullUpElbowPathDeviation = 0.0
    // Torso steadiness: max torso angle; smaller is better.
    private var maxPullUpTorsoAngle = 0.0
    private var maxPullUpWristLateralOffset = 0.0
    private var maxPullUpGripWidth = 0.0
    /**
     * Sum and count are averaged into armSymmetryPercent; a count of zero yields null rather than
     * dividing by zero.
     */
    private var pullUpSymmetrySum = 0.0
    private var pullUpSymmetryCount = 0
    private var maxPullUpMovementSpeed = 0.0

    // ---- Face pull specific ----
    private var minFacePullElbowAngle = 0.0
    private var maxFacePullElbowExtension = 0.0
    /**
     * Once set it stays true; this class never clears it.
     */
    private var facePullPullSeen = false
    // Face-pull proxy: minimum wrist-to-face distance ratio.
    private var minFacePullFaceDistance = 0.0
    // Max angle between upper arm and torso.
    private var maxFacePullUpperArmTorsoAngle = 0.0
    // Elbow path: max deviation of the secondary angle outside the 55–130° band.
    private var maxFacePullElbowPathDeviation = 0.0
    // Max wrist separation ratio.
    private var maxFacePullWristSeparation = 0.0
    // Torso steadiness proxy: max absolute torso angle.
    private var maxFacePullTorsoAngle = 0.0
    private var maxFacePullWristLateralOffset = 0.0
    private var maxFacePullMovementSpeed = 0.0
    /**
     * Each sample with a non-null facePullSymmetryValue adds its score here and bumps the count,
     * so the sum divided by the count is the mean per-sample symmetry.
     */
    private var facePullSymmetrySum = 0.0
    private var facePullSymmetryCount = 0

    private fun pullUpMetrics(): PullUpQualityMetrics? {
        if (!isPullUp) return null
        // takeIf turns a non-finite value into null, so that field becomes null instead of NaN;
        // finite values are clamped into the output range.
        val lockoutMin = minPullUpElbowAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        val lockoutMax = maxPullUpElbowExtension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // The score peaks at 80° and loses 100 points per 45° away from it, e.g. a minimum of
        // 62.5° gives 100 − 17.5/45·100 ≈ 61.
        val pullRange = minPullUpElbowAngle.takeIf { it.isFinite() }?.let {
            (100.0 - (kotlin.math.abs(it - 80.0) / 45.0 * 100.0)).roundToInt().coerceIn(0, 100)
        }
        val chin = maxPullUpHeadOverHands.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0)
        // The score peaks at a ratio of 0.10 and reaches 0 at ±0.20 from it, e.g. 0.20 gives 100 −
        // 0.10/0.20·100 = 50.
        val chinClearance = maxPullUpHeadOverHands.takeIf { it.isFinite() }?.let {
            (100.0 - kotlin.math.abs(it - 0.10) / 0.20 * 100.0).roundToInt().coerceIn(0, 100)
        }
        val rise = maxPullUpBodyRise.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // The score rises linearly and caps at 100 from a rise of 0.25 up, e.g. 0.10 gives 40.
        val riseControl = maxPullUpBodyRise.takeIf { it.isFinite() }?.let {
            (it / 0.25 * 100.0).roundToInt().coerceIn(0, 100)
        }
        val armTorso = maxPullUpUpperArmTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        val elbowPath = maxPullUpElbowPathDeviation.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // The score reaches 0 at 45° of deviation, e.g. 9° gives 80.
        val elbowPathControl = maxPullUpElbowPathDeviation.takeIf { it.isFinite() }?.let {
            (100.0 - it / 45.0 * 100.0).roundToInt().coerceIn(0, 100)
        }
        val torso = maxPullUpTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // The score reaches 0 at 30° of torso angle, e.g. 6° gives 80.
        val torsoControl = maxPullUpTorsoAngle.takeIf { it.isFinite() }?.let {
            (100.0 - it / 30.0 * 100.0).roundToInt().coerceIn(0, 100)
        }
        val wristPath = maxPullUpWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // The score reaches 0 at an offset of 0.90, e.g. 0.27 gives 70.
        val wristPathControl = maxPullUpWristLateralOffset.takeIf { it.isFinite() }?.let {
            (100.0 - it / 0.90 * 100.0).roundToInt().coerceIn(0, 100)
        }
        val gripWidth = maxPullUpGripWidth.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        val symmetry = if (pullUpSymmetryCount > 0) (pullUpSymmetrySum / pullUpSymmetryCount).roundToInt().coerceIn(0, 100) else null
        // Speeds up to 0.90 keep 100, and the score then falls to 0 at 1.80, e.g. 1.35 gives 100 −
        // 0.45/0.90·100 = 50.
        val tempoControl = maxPullUpMovementSpeed.takeIf { it.isFinite() }?.let {
            (100.0 - (kotlin.math.max(it - 0.90, 0.0) / 0.90 * 100.0)).roundToInt().coerceIn(0, 100)
        }
        val movementSpeed = maxPullUpMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        val metrics = PullUpQualityMetrics(
            workingSide = pullUpWorkingSide,
            minimumElbowAngleDegrees = lockoutMin,
            maxElbowExtensionDegrees = lockoutMax,
            pullRangeControlPercent = pullRange,
            maxHeadOverHandsRatio = chin,
            topClearanceControlPercent = chinClearance,
            maxBodyRiseRatio = rise,
            bodyRiseControlPercent = riseControl,
            maxUpperArmTorsoAngleDegrees = armTorso,
            maxElbowPathDeviationDegrees = elbowPath,
            elbowPathControlPercent = elbowPathControl,
            maxTorsoAngleDegrees = torso,
            torsoControlPercent = torsoControl,
            maxWristLateralOffsetRatio = wristPath,
            wristPathControlPercent = wristPathControl,
            gripWidthRatio = gripWidth,
            armSymmetryPercent = symmetry,
            tempoControlPercent = tempoControl,
            maxMovementSpeedRatio = movementSpeed,
            returnControlPercent = if (minPullUpElbowAngle.isFinite()) if (pullUpTopSeen) 100 else 0 else null
        )
        // The metrics object is returned unless every one of its fields is null.
        return if (listOf(metrics.workingSide, metrics.minimumElbowAngleDegrees, metrics.maxElbowExtensionDegrees, metrics.pullRangeControlPercent, metrics.maxHeadOverHandsRatio, metrics.topClearanceControlPercent, metrics.maxBodyRiseRatio, metrics.bodyRiseControlPercent, metrics.maxUpperArmTorsoAngleDegrees, metrics.maxElbowPathDeviationDegrees, metrics.elbowPathControlPercent, metrics.maxTorsoAngleDegrees, metrics.torsoControlPercent, metrics.maxWristLateralOffsetRatio, metrics.wristPathControlPercent, metrics.gripWidthRatio, metrics.armSymmetryPercent, metrics.tempoControlPercent, metrics.maxMovementSpeedRatio, metrics.returnControlPercent).any { it != null }) metrics else null
    }

    /**
     * Returns 100 minus the left/right gap as a percent of the larger magnitude, e.g. 90 and 81
     * give 100 − 9/90·100 = 90. The 0.01 floor on the scale avoids dividing by zero when both
     * sides are near 0.
     */
    private fun facePullPairSymmetry(left: Double, right: Double): Double? {
        if (left.isFinite().not() || right.isFinite().not()) return null
        val scale = maxOf(kotlin.math.abs(left), kotlin.math.abs(right)).coerceAtLeast(0.01)
        return (100.0 - kotlin.math.abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
    }

    private fun facePullSymmetryValue(sample: RepSample): Double? {
        // Pairs with a non-finite side drop out of the list. Wrist level difference is scored on
        // its own and reaches 0 at 0.28, e.g. 0.07 gives 75.
        val scores = listOfNotNull(
            facePullPairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            facePullPairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
            facePullPairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
            sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }?.let {
                (100.0 - it / 0.28 * 100.0).coerceIn(0.0, 100.0)
            }
        )
        // Taking the minimum makes the weakest pair decide the sample's symmetry. An empty list
        // gives null, so the sample is left out of the average.
        return scores.minOrNull()
    }

    private fun recordFacePullMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            // Any non-finite sample angle is skipped by the enclosing check, so the running min
            // and max only ever see finite readings.
            minFacePullElbowAngle = if (minFacePullElbowAngle.isFinite()) kotlin.math.min(minFacePullElbowAngle, sample.primaryAngle) else sample.primaryAngle
            maxFacePullElbowExtension = if (maxFacePullElbowExtension.isFinite()) kotlin.math.max(maxFacePullElbowExtension, sample.primaryAngle) else sample.primaryAngle
            // An elbow at or below 105° counts as the pulled position.
            if (sample.primaryAngle <= 105) facePullPullSeen = true
        }
        // The smaller the ratio, the closer the wrists came to the face, which is why this keeps
        // the minimum.
        if (sample.faceToWristDistanceRatio.isFinite()) {
            minFacePullFaceDistance = if (minFacePullFaceDistance.isFinite()) minOf(minFacePullFaceDistance, sample.faceToWristDistanceRatio) else sample.faceToWristDistanceRatio
        }
        // The absolute value is taken so that a negative angle of the same size counts the same
        // toward the maximum.
        if (sample.upperArmTorsoAngle.isFinite()) maxFacePullUpperArmTorsoAngle = maxFinite(maxFacePullUpperArmTorsoAngle, kotlin.math.abs(sample.upperArmTorsoAngle))
        if (sample.secondaryAngle.isFinite()) {
            // Ideal forward-ish track band: 55–130°.
            val deviation = when {
                // Only the distance outside the band counts, e.g. 40° gives 15, 140° gives 10 and
                // 90° gives 0.
                sample.secondaryAngle < 55.0 -> 55.0 - sample.secondaryAngle
                sample.secondaryAngle > 130.0 -> sample.secondaryAngle - 130.0
                else -> 0.0
            }
            maxFacePullElbowPathDeviation = maxFinite(maxFacePullElbowPathDeviation, deviation)
        }
        if (sample.wristSeparationRatio.isFinite()) maxFacePullWristSeparation = maxFinite(maxFacePullWristSeparation, sample.wristSeparationRatio)
        // Leaning either way counts equally because the absolute torso angle is tracked.
        if (sample.torsoAngle.isFinite()) maxFacePullTorsoAngle = maxFinite(maxFacePullTorsoAngle, kotlin.math.abs(sample.torsoAngle))
        if (sample.wristLateralOffsetRatio.isFinite()) maxFacePullWristLateralOffset = maxFinite(maxFacePullWristLateralOffset, kotlin.math.abs(sample.wristLateralOffsetRatio))
        if (sample.movementSpeedRatio.isFinite()) maxFacePullMovementSpeed = maxFinite(maxFacePullMovementSpeed, sample.movementSpeedRatio)
        // Each sample adds to the sum and count only when at least one of its pair scores was
        // computable.
        facePullSymmetryValue(sample)?.let {
            facePullSymmetrySum += it
            facePullSymmetryCount += 1
        }
    }

}
