/*
 * Scores the form of one exercise repetition by folding a stream of pose samples into running
 * extremes, sums and counts. Each call to record takes the profile's motion and symmetry values
 * from the sample, then hands the same sample to every exercise-specific recorder whose flag is
 * true for this tracker. Squat, good-morning and deadlift readings are measured against stored
 * baseline fields (top-of-rep hip height, torso length and foot ratios, or the deadlift start
 * position). squatMetrics later turns the accumulated squat state into a SquatQualityMetrics, so
 * all samples of a rep must be recorded before it is read.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.SquatQualityMetrics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class RepQualityTracker(
    private val exercise: ExerciseType,
    private val profile: Profile
) {
    /**
     * Motion range across the rep; a stored value that is not finite is replaced outright by the
     * next finite sample instead of being compared with it.
     */
    private var minimumMotion = 0.0
    private var maximumMotion = 0.0
    /**
     * Per-sample symmetry readings, each clamped into 0..100 before it is stored.
     */
    private val symmetrySamples = mutableListOf<Double>()

    /**
     * Baselines for the squat: depth is measured from squatTopHipY in units of
     * squatTopTorsoLength, and foot rise is measured from the two foot ratios.
     */
    private var squatTopHipY = 0.0
    private var squatTopTorsoLength = 0.0
    private var squatTopLeftFootRatio = 0.0
    private var squatTopRightFootRatio = 0.0
    private var maxSquatDepthDrop = 0.0
    private var maxSquatKneeDrift = 0.0
    private var maxSquatFootRise = 0.0
    private var maxSquatTorsoLean = 0.0
    /**
     * Stance width and toe-out angle keep a sum and a count so that squatMetrics can report
     * averages; the other squat fields keep only the worst value.
     */
    private var squatStanceWidthSum = 0.0
    private var squatStanceWidthCount = 0
    private var maxSquatToeAngleDifference = 0.0
    private var squatToeOutAngleSum = 0.0
    private var squatToeOutAngleCount = 0
    private var maxGoodMorningHingeFlexion = 0.0
    private var maxGoodMorningTorsoLean = 0.0
    private var minimumGoodMorningBackRounding = 0.0
    private var maxGoodMorningNeckForward = 0.0
    private var maxGoodMorningKneeMovement = 0.0
    private var maxGoodMorningHipShift = 0.0
    private var maxGoodMorningWeightPath = 0.0
    private var deadliftStartHipY = 0.0
    private var deadliftStartTorsoLength = 0.0
    private var maxDeadliftHingeFlexion = 0.0
    private var maxDeadliftHipDrop = 0.0
    /**
     * Latch that turns true once deadlift hinge flexion reaches 45 degrees; nothing here clears
     * it, so it stays true for the rest of this tracker's life.
     */
    private var deadliftBottomSeen = false
    /**
     * Smallest hip drop seen after the bottom latch, counted only while the hips are back within
     * 0.06 torso lengths of the start height.
     */
    private var minimumDeadliftReturnedHipDrop = 0.0
    private var minimumDeadliftBackRounding = 0.0
    private var maxDeadliftNeckForward = 0.0
    private var maxDeadliftKneeToToeOffset = 0.0
    private var maxDeadliftWeightPath = 0.0
    private var maxDeadliftHipShoulderRise = 0.0
    private var maxDeadliftShoulderOverBar = 0.0
    private var maxDeadliftGripWidth = 0.0
    private var maxDeadliftStanceWidth = 0.0
    private var maxDeadliftFootPressure = 0.0
    private var maxDeadliftLockoutHyperextension = 0.0
    private var maxDeadliftHipLevelDifference = 0.0
    private var maxDeadliftHipAngleDifference = 0.0
    private var maxDeadliftKneeAngleDifference = 0.0
    private var maxDeadliftMovementSpeed = 0.0

    /**
     * Non-finite profile values are skipped, so a frame with a lost landmark leaves the range and
     * the symmetry list unchanged. The exercise checks are independent ifs, not a when, so every
     * recorder whose flag is true gets the same sample.
     */
    private fun record(sample: RepSample) {
        val motion = profile.motion(sample).toDouble()
        if (motion.isFinite()) {
            minimumMotion = if (minimumMotion.isFinite()) min(minimumMotion, motion) else motion
            maximumMotion = if (maximumMotion.isFinite()) max(maximumMotion, motion) else motion
        }
        profile.symmetry(sample)?.takeIf { it.isFinite() }?.let { symmetrySamples += it.coerceIn(0.0, 100.0) }
        if (isSquat) recordSquatMetrics(sample)
        if (exercise == ExerciseType.GOOD_MORNING) recordGoodMorningMetrics(sample)
        if (isDeadlift) recordDeadliftMetrics(sample)
        if (isRomanianDeadlift) recordRomanianDeadliftMetrics(sample)
        if (isReverseLunge) recordReverseLungeMetrics(sample)
        if (isStepUp) recordStepUpMetrics(sample)
        if (isChestPress) recordChestPressMetrics(sample)
        if (isBarbellBenchPress) recordBarbellBenchPressMetrics(sample)
        if (isInclineDumbbellPress) recordInclineDumbbellPressMetrics(sample)
        if (isDumbbellFly) recordDumbbellFlyMetrics(sample)
        if (isTricepPushdown) recordTricepPushdownMetrics(sample)
        if (isDumbbellRow) recordDumbbellRowMetrics(sample)
        if (isBentOverRow) recordBentOverRowMetrics(sample)
        if (isPullUp) recordPullUpMetrics(sample)
        if (isFacePull) recordFacePullMetrics(sample)
        if (isDips) recordDipsMetrics(sample)
        if (isPushUp) recordPushUpMetrics(sample)
        if (isInclinePushUp) recordInclinePushUpMetrics(sample)
        if (isShoulderPress) recordShoulderPressMetrics(sample)
        if (isBicepCurl) recordBicepCurlMetrics(sample)
        if (isHammerCurl) recordHammerCurlMetrics(sample)
        if (isLateralRaise) recordLateralRaiseMetrics(sample)
        if (isFrontRaise) recordFrontRaiseMetrics(sample)
        if (isJumpingJack) recordJumpingJackMetrics(sample)
        if (isHighKnees) recordHighKneesMetrics(sample)
        if (isMountainClimber) recordMountainClimberMetrics(sample)
        if (isSitUp) recordSitUpMetrics(sample)
        if (isCrunch) recordCrunchMetrics(sample)
        if (isPlankHold) recordPlankMetrics(sample)
        if (isWallSit) recordWallSitMetrics(sample)
        if (isCalfRaise) recordCalfRaiseMetrics(sample)
        if (isGluteBridge) recordGluteBridgeMetrics(sample)
        if (isHipThrust) recordHipThrustMetrics(sample)
    }

    /**
     * Each metric is updated only from finite inputs, so a partly detected frame still adds
     * whatever values it does carry.
     */
    private fun recordSquatMetrics(sample: RepSample) {
        // Requiring a torso length above 0.001 avoids dividing by a near-zero baseline. Example:
        // hipY 0.62, top 0.40, torso 0.30 gives (0.22 / 0.30) ≈ 0.733; a hip above the baseline
        // clamps to 0.
        if (sample.hipY.isFinite() && squatTopHipY.isFinite() && squatTopTorsoLength.isFinite() && squatTopTorsoLength > 0.001) {
            val depth = ((sample.hipY - squatTopHipY) / squatTopTorsoLength).coerceIn(0.0, 1.0)
            maxSquatDepthDrop = if (maxSquatDepthDrop.isFinite()) max(maxSquatDepthDrop, depth) else depth
        }

        // Keeps the larger absolute medial offset of the two knees, so drift in either direction
        // on either side counts.
        listOf(sample.leftKneeMedialOffsetRatio, sample.rightKneeMedialOffsetRatio)
            .filter { it.isFinite() }
            .maxOfOrNull { abs(it) }
            ?.let { maxSquatKneeDrift = if (maxSquatKneeDrift.isFinite()) max(maxSquatKneeDrift, it) else it }

        // Foot rise is each foot's change from its own baseline ratio; a side with missing data
        // becomes NaN and is filtered out, and if both are missing nothing is updated.
        listOf(
            if (sample.leftHeelToeHeightRatio.isFinite() && squatTopLeftFootRatio.isFinite()) {
                abs(sample.leftHeelToeHeightRatio - squatTopLeftFootRatio)
            } else {
                Double.NaN
            },
            if (sample.rightHeelToeHeightRatio.isFinite() && squatTopRightFootRatio.isFinite()) {
                abs(sample.rightHeelToeHeightRatio - squatTopRightFootRatio)
            } else {
                Double.NaN
            }
        )
            .filter { it.isFinite() }
            .maxOrNull()
            ?.let { maxSquatFootRise = if (maxSquatFootRise.isFinite()) max(maxSquatFootRise, it) else it }

        if (sample.torsoAngle.isFinite()) {
            maxSquatTorsoLean = if (maxSquatTorsoLean.isFinite()) max(maxSquatTorsoLean, sample.torsoAngle) else sample.torsoAngle
        }
        if (sample.stanceWidthRatio.isFinite()) {
            squatStanceWidthSum += sample.stanceWidthRatio
            squatStanceWidthCount++
        }

        // Both foot angles are needed: the difference feeds the asymmetry maximum, and their mean
        // feeds the toe-out average.
        if (sample.leftFootAngle.isFinite() && sample.rightFootAngle.isFinite()) {
            val difference = abs(sample.leftFootAngle - sample.rightFootAngle)
            maxSquatToeAngleDifference = if (maxSquatToeAngleDifference.isFinite()) max(maxSquatToeAngleDifference, difference) else difference
            squatToeOutAngleSum += (sample.leftFootAngle + sample.rightFootAngle) / 2.0
            squatToeOutAngleCount++
        }
    }

    /**
     * Returns null for non-squat exercises. Each field is null when its source value is not
     * finite.
     */
    private fun squatMetrics(): SquatQualityMetrics? {
        if (!isSquat) return null

        val metrics = SquatQualityMetrics(
            depthDropRatio = maxSquatDepthDrop.takeIf { it.isFinite() },
            kneeTrackingPercent = maxSquatKneeDrift
                .takeIf { it.isFinite() }
                ?.let { (100.0 - it / 0.18 * 100.0).roundToInt().coerceIn(0, 100) },
            footStabilityPercent = maxSquatFootRise
                .takeIf { it.isFinite() }
                ?.let { (100.0 - it / 0.12 * 100.0).roundToInt().coerceIn(0, 100) },
            maxTorsoLeanDegrees = maxSquatTorsoLean.takeIf { it.isFinite() },
            stanceWidthRatio = (squatStanceWidthSum / squatStanceWidthCount)
                .takeIf { squatStanceWidthCount > 0 && it.isFinite() },
            toeAngleDifferenceDegrees = maxSquatToeAngleDifference.takeIf { it.isFinite() },
            toeOutAngleDegrees = (squatToeOutAngleSum / squatToeOutAngleCount)
                .takeIf { exercise == ExerciseType.SUMO_SQUAT && squatToeOutAngleCount > 0 && it.isFinite() }
        )
        // When no field has a value the whole object is dropped, so callers see null rather than
        // an empty metrics record.
        return metrics.takeIf {
            it.depthDropRatio != null ||
                it.kneeTrackingPercent != null ||
                it.footStabilityPercent != null ||
                it.maxTorsoLeanDegrees != null ||
                it.stanceWidthRatio != null ||
                it.toeAngleDifferenceDegrees != null ||
                it.toeOutAngleDegrees != null
        }
    }

    /**
     * Like the squat recorder, it keeps the worst value per metric, except back rounding, where
     * the minimum is kept.
     */
    private fun recordGoodMorningMetrics(sample: RepSample) {
        // Flexion is the angle's shortfall from a straight 180. Example: primaryAngle 110 gives
        // 70. coerceIn passes NaN through unchanged, which is why the isFinite check follows.
        val hingeFlexion = (180.0 - sample.primaryAngle).coerceIn(0.0, 180.0)
        if (hingeFlexion.isFinite()) {
            maxGoodMorningHingeFlexion = if (maxGoodMorningHingeFlexion.isFinite()) max(maxGoodMorningHingeFlexion, hingeFlexion) else hingeFlexion
        }
        if (sample.torsoAngle.isFinite()) {
            maxGoodMorningTorsoLean = if (maxGoodMorningTorsoLean.isFinite()) max(maxGoodMorningTorsoLean, sample.torsoAngle) else sample.torsoAngle
        }
        // Back rounding keeps the smallest angle seen, the opposite direction from the other
        // good-morning metrics.
        if (sample.backRoundingAngle.isFinite()) {
            minimumGoodMorningBackRounding = if (minimumGoodMorningBackRounding.isFinite()) min(minimumGoodMorningBackRounding, sample.backRoundingAngle) else sample.backRoundingAngle
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxGoodMorningNeckForward = if (maxGoodMorningNeckForward.isFinite()) max(maxGoodMorningNeckForward, sample.neckForwardRatio) else sample.neckForwardRatio
        }
        if (sample.kneeToHipMovementRatio.isFinite()) {
            maxGoodMorningKneeMovement = if (maxGoodMorningKneeMovement.isFinite()) {
                max(maxGoodMorningKneeMovement, sample.kneeToHipMovementRatio)
            } else {
                sample.kneeToHipMovementRatio
            }
        }
        if (sample.hipCenterShiftRatio.isFinite()) {
            maxGoodMorningHipShift = if (maxGoodMorningHipShift.isFinite()) max(maxGoodMorningHipShift, sample.hipCenterShiftRatio) else sample.hipCenterShiftRatio
        }
        if (sample.weightPathOffsetRatio.isFinite()) {
            maxGoodMorningWeightPath = if (maxGoodMorningWeightPath.isFinite()) {
                max(maxGoodMorningWeightPath, sample.weightPathOffsetRatio)
            } else {
                sample.weightPathOffsetRatio
            }
        }
    }

    /**
     * Order matters within a sample: flexion is checked first, so the bottom latch can already be
     * set when the same sample's hip drop is tested.
     */
    private fun recordDeadliftMetrics(sample: RepSample) {
        // Unlike the good-morning recorder, NaN is filtered before the subtraction and only the
        // lower bound is clamped. Example: primaryAngle 130 gives 50, which is at least 45 and so
        // sets the bottom latch.
        val hingeFlexion = (180.0 - sample.primaryAngle).takeIf { sample.primaryAngle.isFinite() }?.coerceAtLeast(0.0)
        if (hingeFlexion != null) {
            maxDeadliftHingeFlexion = if (maxDeadliftHingeFlexion.isFinite()) max(maxDeadliftHingeFlexion, hingeFlexion) else hingeFlexion
            if (hingeFlexion >= 45.0) deadliftBottomSeen = true
        }

        // Hip drop is measured in torso lengths from the start position and floored at 0. Example:
        // start 0.50, torso 0.25, sample 0.51 gives 0.04.
        val hipDrop = if (sample.hipY.isFinite() && deadliftStartHipY.isFinite() && deadliftStartTorsoLength.isFinite() && deadliftStartTorsoLength > 0.001) {
            ((sample.hipY - deadliftStartHipY) / deadliftStartTorsoLength).coerceAtLeast(0.0)
        } else {
            Double.NaN
        }
        if (hipDrop.isFinite()) {
            maxDeadliftHipDrop = if (maxDeadliftHipDrop.isFinite()) max(maxDeadliftHipDrop, hipDrop) else hipDrop
            // Only samples after the bottom has been reached and back near the start count. With
            // the 0.04 example this updates the minimum, while 0.08 would not.
            if (deadliftBottomSeen && hipDrop <= 0.06) {
                minimumDeadliftReturnedHipDrop = if (minimumDeadliftReturnedHipDrop.isFinite()) min(minimumDeadliftReturnedHipDrop, hipDrop) else hipDrop
            }
        }

        if (sample.backRoundingAngle.isFinite()) {
            minimumDeadliftBackRounding = if (minimumDeadliftBackRounding.isFinite()) min(minimumDeadliftBackRounding, sample.backRoundingAngle) else sample.backRoundingAngle
        }
        if (sample.neckForwardRatio.isFinite()) maxDeadliftNeckForward = maxFinite(maxDeadliftNeckForward, sample.neckForwardRatio)
        // Keeps the larger of the two knee-to-toe offsets; a side with missing data is ignored.
        listOf(sample.leftKneeToToeOffsetRatio, sample.rightKneeToToeOffsetRatio)
            .filter { it.isFinite() }
            .maxOrNull()
            ?.let { maxDeadliftKneeToToeOffset = maxFinite(maxDeadliftKneeToToeOffset, it) }
        if (sample.weightPathOffsetRatio.isFinite()) maxDeadliftWeightPath = maxFinite(maxDeadliftWeightPath, sample.weightPathOffsetRatio)
        if (sample.hipShoulderRiseRatio.isFinite()) maxDeadliftHipShoulderRise = maxFinite(maxDeadliftHipShoulderRise, sample.hipShoulderRiseRatio)
        if (sample.shoulderOverBarRatio.isFinite()) maxDeadliftShoulderOverBar = maxFinite(maxDeadliftShoulderOverBar, sample.shoulderOverBarRatio)
        if (sample.gripWidthRatio.isFinite()) maxDeadliftGripWidth = maxFinite(maxDeadliftGripWidth, sample.gripWidthRatio)
        if (sample.stanceWidthRatio.isFinite()) maxDeadliftStanceWidth = maxFinite(maxDeadliftStanceWidth, sample.stanceWidthRatio)
        // Unlike the squat, heel-to-toe ratios are taken as absolute values directly, not relative
        // to a baseline.
        listOf(sample.leftHeelToeHeightRatio, sample.rightHeelToeHeightRatio)
            .filter { it.isFinite() }
            .map { abs(it) }
            .maxOrNull()
            ?.let { maxDeadliftFootPressure = maxFinite(maxDeadliftFootPressure, it) }
        if (sample.lockoutHyperextensionAngle.isFinite()) {
            maxDeadliftLockoutHyperextension = maxFinite(maxDeadliftLockoutHyperextension, sample.lockoutHyperextensionAngle)
        }
        if (sample.hipLevelDifferenceRatio.isFinite()) {
            maxDeadliftHipLevelDifference = maxFinite(maxDeadliftHipLevelDifference, sample.hipLevelDifferenceRatio)
        }
        // Left-right asymmetry is recorded only when both sides of the pair are detected in the
        // same sample.
        if (sample.leftHipAngle.isFinite() && sample.rightHipAngle.isFinite()) {
            maxDeadliftHipAngleDifference = maxFinite(maxDeadliftHipAngleDifference, abs(sample.leftHipAngle - sample.rightHipAngle))
        }
        if (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite()) {
            maxDeadliftKneeAngleDifference = maxFinite(maxDeadliftKneeAngleDifference, abs(sample.leftKneeAngle - sample.rightKneeAngle))
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxDeadliftMovementSpeed = maxFinite(maxDeadliftMovementSpeed, sample.movementSpeedRatio)
        }
    }

}
