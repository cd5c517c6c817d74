/*
 * Accumulates pose measurements over a rep and turns them into form-quality scores for each
 * exercise. For hip thrusts, recordHipThrustMetrics folds each RepSample into running extremes:
 * peak hip lift, hip angle, knee angle range, knee-over-ankle offset, foot pressure, torso angle,
 * speed and the lowest lift on return. hipThrustMetrics then maps those extremes to clamped raw
 * values and 0–100 percent scores. sitUpMetrics does the same from the sit-up extremes. Double.NaN
 * marks a value no sample has set yet, so samples must be recorded before the metrics are read.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HipThrustQualityMetrics
import com.torvalia.app.model.SitUpQualityMetrics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Each instance carries mutable running state for every tracked exercise. In the shown paths, most
 * of these values only move toward their extremes as samples arrive.
 */
internal class RepQualityTracker {
    private var orientationSamples = 0
    private var prone = 0
    private var supine = 0
    private var strictSideOrientationSamples = 0
    private var farSideStrictSamples = 0

    private var workingSideLearningSamples = 0
    private var leftWorkingSideSamples = 0
    private var rightWorkingSideSamples = 0

    private var pushUpPhase = RepPhase.UNKNOWN
    private var pushUpPositionClear = false
    private var pushUpTopSeen = false
    private var pushUpBottomSeen = false
    private var pushUpTopAngle = Double.NaN
    private var pushUpBottomAngle = Double.NaN
    private var pushUpDescentStartAngle = Double.NaN
    private var pushUpMinimumAngle = Double.NaN
    private var pushUpMaximumAngle = Double.NaN
    private var pushUpMaxHipYRatio = Double.NaN
    private var pushUpMaxGuardEllipsoid = Double.NaN
    private var pushUpPositionAngleSum = 0.0
    private var pushUpPositionAngleSamples = 0
    private var maxPushUpNeckForward = Double.NaN

    private var squatPhase = RepPhase.UNKNOWN
    private var squatTopSeen = false
    private var squatBottomSeen = false
    private var squatTopAngle = Double.NaN
    private var squatBottomAngle = Double.NaN
    private var squatDepth = Double.NaN
    private var squatMinimumAngle = Double.NaN
    private var squatMaximumAngle = Double.NaN
    private var squatMaxTorso = Double.NaN
    private var squatMaxKneeSeparation = Double.NaN
    private var squatMaxCapsule = Double.NaN
    private var squatWorkingHeelLiftSum = 0.0
    private var squatWorkingHeelLiftSamples = 0
    private var squatWorkingHeelLiftMin = Double.NaN
    private var squatWorkingHeelLiftMax = Double.NaN
    private var squatMinimumHipHeight = Double.NaN
    private var squatReturnTorso = Double.NaN

    private var bicepPhase = RepPhase.UNKNOWN
    private var bicepTopSeen = false
    private var bicepBottomSeen = false
    private var bicepFullExtension = false
    private var bicepFullContraction = false
    private var bicepMinimumAngle = Double.NaN
    private var bicepMaximumAngle = Double.NaN
    private var bicepWristBelowShoulder = Double.NaN
    private var bicepMaxElbowDrift = Double.NaN
    private var bicepMaxShoulderElevation = Double.NaN
    private var bicepWorkingElbowTravelSum = 0.0
    private var bicepWorkingElbowTravelSamples = 0
    private var bicepWorkingElbowX: Double? = null
    private var bicepWorkingElbowY: Double? = null
    private var bicepWorkingElbowTravelStart = 0

    private var tricepPhase = RepPhase.UNKNOWN
    private var tricepTopSeen = false
    private var tricepBottomSeen = false
    private var tricepTopAngle = Double.NaN
    private var tricepBottomAngle = Double.NaN
    private var tricepDepth = Double.NaN
    private var tricepMinimumAngle = Double.NaN
    private var tricepMaximumAngle = Double.NaN
    private var tricepElbowInwardSum = 0.0
    private var tricepElbowInwardSamples = 0
    private var tricepElbowInwardLimit = 0
    private var tricepMaxElbowOutward = Double.NaN
    private var tricepMaxElbowDrift = Double.NaN
    private var tricepMaxShoulderElevation = Double.NaN
    private var tricepWorkingElbowTravelSum = 0.0
    private var tricepWorkingElbowTravelSamples = 0
    private var tricepWorkingElbowX: Double? = null
    private var tricepWorkingElbowY: Double? = null
    private var tricepWorkingElbowTravelStart = 0
    private var tricepWidthWhenBottomSeen = Double.NaN

    private var shoulderPhase = RepPhase.UNKNOWN
    private var shoulderBottomSeen = false
    private var shoulderTopSeen = false
    private var shoulderStartLift = Double.NaN
    private var shoulderPeakLift = Double.NaN
    private var shoulderMinimumElbowAngle = Double.NaN
    private var shoulderMaxElbowDrift = Double.NaN
    private var shoulderMaxWidthGain = Double.NaN
    private var shoulderBaselineElbowWrist = Double.NaN
    private var shoulderBottomSymmetrySum = 0.0
    private var shoulderBottomSymmetrySamples = 0

    private var dipPhase = RepPhase.UNKNOWN
    private var dipStartSeen = false
    private var dipSafeDepthSeen = false
    private var dipBottomSeen = false
    private var dipTopSeen = false
    private var dipStartAngle = Double.NaN
    private var dipBottomAngle = Double.NaN
    private var dipMinimumAngle = Double.NaN
    private var dipMaximumAngle = Double.NaN
    private var dipElbowInwardSum = 0.0
    private var dipElbowInwardSamples = 0
    private var dipElbowInwardLimit = 0
    private var dipMaxElbowOutward = Double.NaN
    private var dipMaxElbowWingRatio = Double.NaN
    private var dipMaxElbowDrift = Double.NaN
    private var dipMaxShoulderElevation = Double.NaN
    private var dipMaxWidthGain = Double.NaN
    private var dipBaselineShoulderWidth = Double.NaN

    private var rdlPhase = RepPhase.UNKNOWN
    private var rdlTopSeen = false
    private var rdlBottomSeen = false
    private var rdlTopHip = Double.NaN
    private var rdlTopShoulderOffset = Double.NaN
    private var rdlMaxShoulderOffset = Double.NaN
    private var rdlMinimumHip = Double.NaN
    private var rdlReturnHip = Double.NaN
    private var rdlTopShoulderAngle = Double.NaN
    private var rdlBottomShoulderAngle = Double.NaN
    private var rdlTopTorso = Double.NaN
    private var rdlBottomTorso = Double.NaN
    private var rdlTopKneeAngle = Double.NaN
    private var rdlMinimumKneeAngle = Double.NaN
    private var rdlMaximumKneeAngle = Double.NaN
    private var rdlMaxWristOffset = Double.NaN
    private var rdlMaxWristLift = Double.NaN
    private var rdlMaxHeelOffset = Double.NaN
    private var rdlMaxHipStartSpeed = Double.NaN

    private var lungePhase = RepPhase.UNKNOWN
    private var lungeStartSeen = false
    private var lungeTopSeen = false
    private var lungeBottomSeen = false
    private var lungeStartAngle = Double.NaN
    private var lungeTopAngle = Double.NaN
    private var lungeBottomAngle = Double.NaN
    private var lungeStartTorso = Double.NaN
    private var lungeTopTorso = Double.NaN
    private var lungeBottomTorso = Double.NaN
    private var lungeStartPelvisShift = Double.NaN
    private var lungeTopPelvisShift = Double.NaN
    private var lungeBottomPelvisShift = Double.NaN
    private var lungeMinimumFrontKnee = Double.NaN
    private var lungeMinimumAngle = Double.NaN
    private var lungeMaximumAngle = Double.NaN
    private var lungeFrontDepth = Double.NaN
    private var lungeStartStanceDepth = Double.NaN
    private var lungeBottomStanceDepth = Double.NaN
    private var lungeStartStanceWidth = Double.NaN
    private var lungeBottomStanceWidth = Double.NaN
    private var lungeMinimumStanceDepth = Double.NaN
    private var lungeMaximumStanceDepth = Double.NaN
    private var backLungeMaximumAngle = Double.NaN
    private var backLungeFrontDepth = Double.NaN
    private var lungeFrontLeg: BodySide? = null
    private var lungeBackLeg: BodySide? = null
    private var lungeFrontLearningSamples = 0
    private var lungeLeftFrontSamples = 0
    private var lungeRightFrontSamples = 0
    private var lungeForwardTorsoSamples = 0

    /**
     * sitUpMetrics reads the working side, the minimum torso-hip-knee angle, the minimum and
     * maximum knee angle, the peak neck-forward ratio, the peak return angle and the peak hip
     * travel from this group.
     */
    private var sitUpPhase = RepPhase.UNKNOWN
    private var sitUpStartSeen = false
    private var sitUpTopSeen = false
    private var sitUpBottomSeen = false
    private var sitUpWorkingSide: String? = null
    private var minimumSitUpTorsoHipKneeAngle = Double.NaN
    private var minimumSitUpKneeAngle = Double.NaN
    private var maxSitUpKneeAngle = Double.NaN
    private var sitUpFeetBaseline = Double.NaN
    private var sitUpStartFeetY = Double.NaN
    private var sitUpTopFeetY = Double.NaN
    private var sitUpMaxFeetLift = Double.NaN
    private var maxSitUpReturnAngle = Double.NaN
    private var maxSitUpNeckForward = Double.NaN
    private var maxSitUpHipTravel = Double.NaN
    private var sitUpMaxElbowSpread = Double.NaN
    private var sitUpMaxShoulderElevation = Double.NaN

    /**
     * hipThrustStartHipY and hipThrustStartTorsoLength are the baseline for every lift
     * measurement. No lift is recorded until both are finite and the torso length exceeds 0.001.
     */
    private var hipThrustPhase = RepPhase.UNKNOWN
    private var hipThrustStartSeen = false
    private var hipThrustTopSeen = false
    private var hipThrustWorkingSide: String? = null
    private var hipThrustStartHipY = Double.NaN
    private var hipThrustStartTorsoLength = Double.NaN
    /**
     * Peak hip rise, expressed as a fraction of the starting torso length rather than in raw image
     * units.
     */
    private var maxHipThrustHipLift = Double.NaN
    private var maxHipThrustHipAngle = Double.NaN
    private var minimumHipThrustKneeAngle = Double.NaN
    private var maximumHipThrustKneeAngle = Double.NaN
    private var maxHipThrustKneeToAnkleOffset = Double.NaN
    private var maxHipThrustFootPressure = Double.NaN
    private var maxHipThrustTorsoAngle = Double.NaN
    private var maxHipThrustMovementSpeed = Double.NaN
    /**
     * Set only after the top has been seen. It holds the lowest lift at or below 0.04, showing how
     * far the hips came back down.
     */
    private var minimumHipThrustReturnLift = Double.NaN

    private var torsoExtensionPhase = RepPhase.UNKNOWN
    private var torsoExtensionStartSeen = false
    private var torsoExtensionTopSeen = false
    private var torsoExtensionTorsoAngle = Double.NaN
    private var minimumTorsoExtensionAngle = Double.NaN
    private var torsoExtensionWorkingSide: String? = null
    private var torsoExtensionStartAscentHeight = Double.NaN

    private var shoulderStartSeen = false
    private var shoulderHasBottom = false
    private var shoulderBottomLift = Double.NaN
    private var shoulderStartElbowAngle = Double.NaN
    private var shoulderStartAscentHeight = Double.NaN
    private var shoulderBottomAscentDepth = Double.NaN
    private var shoulderBottomExtension = Double.NaN
    private var minimumShoulderStartElbowAngle = Double.NaN
    private var maximumShoulderBottomExtension = Double.NaN

    private var dipStartAscentHeight = Double.NaN
    private var dipBottomAscentDepth = Double.NaN
    private var dipMaximumStartElbowAngle = Double.NaN
    private var dipBottomRange = Double.NaN

    private var lungeWorkingKneeToAnkleOffset = Double.NaN
    private var lungeWorkingFootPressureOffset = Double.NaN
    private var lungeByCommitedLeg = false
    /**
     * Folds one sample into the hip-thrust running extremes. Each measure is skipped when it is
     * not finite, so one dropped landmark does not erase earlier values.
     */
    private fun recordHipThrustMetrics(sample: RepSample) {
        // The baseline y minus the current y is positive when the hips rise above the start,
        // because image y grows downward. For example, start 0.60, sample 0.52 and torso 0.40 give
        // (0.60 - 0.52) / 0.40 = 0.20. A sample below the start is clamped to 0.0 rather than
        // counted as negative lift. The 0.001 floor keeps a degenerate torso length from exploding
        // the ratio.
        val hipLift = if (sample.hipY.isFinite() && hipThrustStartHipY.isFinite() && hipThrustStartTorsoLength.isFinite() && hipThrustStartTorsoLength > 0.001) {
            ((hipThrustStartHipY - sample.hipY) / hipThrustStartTorsoLength).coerceAtLeast(0.0)
        } else Double.NaN
        if (hipLift.isFinite()) {
            maxHipThrustHipLift = maxFinite(maxHipThrustHipLift, hipLift)
            // A lift of at least 0.10 torso lengths marks the top. The flag never clears, which is
            // what allows return tracking to begin.
            if (hipLift >= 0.10) hipThrustTopSeen = true
            // Return depth is only meaningful after a top. Before that, low lift is just the
            // starting position and must not count as a return.
            if (hipThrustTopSeen && hipLift <= 0.04) {
                minimumHipThrustReturnLift = if (minimumHipThrustReturnLift.isFinite()) {
                    min(minimumHipThrustReturnLift, hipLift)
                } else hipLift
            }
        }
        // The primary angle is kept as the hip angle, and only its maximum matters, for lockout.
        if (sample.primaryAngle.isFinite()) maxHipThrustHipAngle = maxFinite(maxHipThrustHipAngle, sample.primaryAngle)
        // The secondary angle is kept as the knee angle. Both ends are kept because a knee that is
        // either too closed or too open is penalized later.
        if (sample.secondaryAngle.isFinite()) {
            minimumHipThrustKneeAngle = if (minimumHipThrustKneeAngle.isFinite()) min(minimumHipThrustKneeAngle, sample.secondaryAngle) else sample.secondaryAngle
            maximumHipThrustKneeAngle = if (maximumHipThrustKneeAngle.isFinite()) max(maximumHipThrustKneeAngle, sample.secondaryAngle) else sample.secondaryAngle
        }
        // A known side reads only that leg's offset. Otherwise the worse finite leg is used, or
        // NaN when neither leg is finite, which leaves the running maximum untouched.
        val kneeAnkleOffset = when (sample.side) {
            BodySide.LEFT -> sample.leftKneeToAnkleOffsetRatio
            BodySide.RIGHT -> sample.rightKneeToAnkleOffsetRatio
            else -> listOf(sample.leftKneeToAnkleOffsetRatio, sample.rightKneeToAnkleOffsetRatio).filter { it.isFinite() }.maxOrNull() ?: Double.NaN
        }
        if (kneeAnkleOffset.isFinite()) maxHipThrustKneeToAnkleOffset = maxFinite(maxHipThrustKneeToAnkleOffset, kneeAnkleOffset)
        // Foot pressure uses both feet whatever the working side. The sign of the heel-toe ratio
        // is dropped, so heel lift and toe lift count the same.
        val footPressureOffset = listOf(sample.leftHeelToeHeightRatio, sample.rightHeelToeHeightRatio).filter { it.isFinite() }.map { abs(it) }.maxOrNull() ?: Double.NaN
        if (footPressureOffset.isFinite()) maxHipThrustFootPressure = maxFinite(maxHipThrustFootPressure, footPressureOffset)
        if (sample.torsoAngle.isFinite()) maxHipThrustTorsoAngle = maxFinite(maxHipThrustTorsoAngle, sample.torsoAngle)
        // Only the fastest sample is kept. The tempo score later penalizes the part above 0.90.
        if (sample.movementSpeedRatio.isFinite()) maxHipThrustMovementSpeed = maxFinite(maxHipThrustMovementSpeed, sample.movementSpeedRatio)
    }

    /**
     * Returns null when isHipThrust() is false. Otherwise each NaN extreme becomes a null field,
     * and each finite one yields a clamped raw value plus a 0–100 score.
     */
    private fun hipThrustMetrics(): HipThrustQualityMetrics? {
        if (!isHipThrust()) return null
        // The error is how far the knee left the 70–155° window, using whichever side is worse.
        // For example, a minimum of 60 and a maximum of 160 give max(10, 5) = 10.
        val kneeAngleRange = if (minimumHipThrustKneeAngle.isFinite() && maximumHipThrustKneeAngle.isFinite()) {
            max((70.0 - minimumHipThrustKneeAngle).coerceAtLeast(0.0), (maximumHipThrustKneeAngle - 155.0).coerceAtLeast(0.0))
        } else Double.NaN
        val hipLiftRatio = maxHipThrustHipLift.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // 0.10 lift earns full credit. A lift of 0.05 scores 50, and 0.20 would score 200 but is
        // clamped to 100.
        val hipLiftPercent = maxHipThrustHipLift.takeIf { it.isFinite() }?.let { (100.0 * (it / 0.10)).roundToInt().coerceIn(0, 100) }
        val hipAngle = maxHipThrustHipAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // The score ramps from 0 at 135° to 100 at 165°, then falls to 0 at 180°. For example, 150
        // scores 50 and 172.5 scores 50. Anything under 135° scores 0.
        val hipLockoutPercent = maxHipThrustHipAngle.takeIf { it.isFinite() }?.let {
            when {
                it < 135.0 -> 0
                it <= 165.0 -> (100.0 * ((it - 135.0) / 30.0)).roundToInt()
                else -> (100.0 - (it - 165.0) / 15.0 * 100.0).roundToInt()
            }.coerceIn(0, 100)
        }
        val minKneeAngle = minimumHipThrustKneeAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        val maxKneeAngle = maximumHipThrustKneeAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // A 25° window error scores 0. The 10° example above scores 100 - 40 = 60.
        val kneeAnglePercent = kneeAngleRange.takeIf { it.isFinite() }?.let { (100.0 - it / 25.0 * 100.0).roundToInt().coerceIn(0, 100) }
        val kneeAnkleOffset = maxHipThrustKneeToAnkleOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // An offset of 0.28 or more scores 0. An offset of 0.07 scores 75.
        val kneeTrackingPercent = maxHipThrustKneeToAnkleOffset.takeIf { it.isFinite() }?.let { (100.0 - it / 0.28 * 100.0).roundToInt().coerceIn(0, 100) }
        val footPressure = maxHipThrustFootPressure.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // A pressure offset of 0.20 scores 0. An offset of 0.05 scores 75.
        val footPressurePercent = maxHipThrustFootPressure.takeIf { it.isFinite() }?.let { (100.0 - it / 0.20 * 100.0).roundToInt().coerceIn(0, 100) }
        val torsoAngle = maxHipThrustTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // A 25° torso tilt scores 0. A tilt of 10° scores 60.
        val torsoPercent = maxHipThrustTorsoAngle.takeIf { it.isFinite() }?.let { (100.0 - it / 25.0 * 100.0).roundToInt().coerceIn(0, 100) }
        val movementSpeed = maxHipThrustMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // Speeds up to 0.90 score 100, and 1.80 or more scores 0. A speed of 1.35 scores 100 -
        // 0.45 / 0.90 × 100 = 50.
        val tempoPercent = maxHipThrustMovementSpeed.takeIf { it.isFinite() }?.let { (100.0 - (it - 0.90).coerceAtLeast(0.0) / 0.90 * 100.0).roundToInt().coerceIn(0, 100) }
        val returnedLift = minimumHipThrustReturnLift.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // A return to 0.0 lift scores 100, and 0.01 scores 75. This stays null if the top was
        // never reached or the hips never came back under 0.04.
        val returnPercent = minimumHipThrustReturnLift.takeIf { it.isFinite() }?.let { (100.0 - it / 0.04 * 100.0).roundToInt().coerceIn(0, 100) }

        // The whole result collapses to null when every field is null, for example with no working
        // side and no finite samples. Callers therefore see either null or at least one populated
        // value.
        return HipThrustQualityMetrics(
            workingSide = hipThrustWorkingSide,
            maxHipLiftRatio = hipLiftRatio,
            hipLiftControlPercent = hipLiftPercent,
            maxHipAngleDegrees = hipAngle,
            lockoutControlPercent = hipLockoutPercent,
            minimumKneeAngleDegrees = minKneeAngle,
            maximumKneeAngleDegrees = maxKneeAngle,
            kneeAngleControlPercent = kneeAnglePercent,
            maxKneeToAnkleOffsetRatio = kneeAnkleOffset,
            kneeTrackingPercent = kneeTrackingPercent,
            maxFootPressureOffsetRatio = footPressure,
            footPressureControlPercent = footPressurePercent,
            maxTorsoAngleDegrees = torsoAngle,
            torsoControlPercent = torsoPercent,
            maxMovementSpeedRatio = movementSpeed,
            tempoControlPercent = tempoPercent,
            minimumReturnedHipLiftRatio = returnedLift,
            returnControlPercent = returnPercent
        ).takeIf { listOf(
            it.workingSide, it.maxHipLiftRatio, it.hipLiftControlPercent, it.maxHipAngleDegrees,
            it.lockoutControlPercent, it.minimumKneeAngleDegrees, it.maximumKneeAngleDegrees,
            it.kneeAngleControlPercent, it.maxKneeToAnkleOffsetRatio, it.kneeTrackingPercent,
            it.maxFootPressureOffsetRatio, it.footPressureControlPercent, it.maxTorsoAngleDegrees,
            it.torsoControlPercent, it.maxMovementSpeedRatio, it.tempoControlPercent,
            it.minimumReturnedHipLiftRatio, it.returnControlPercent
        ).any { value -> value != null } }
    }

    /**
     * Returns null when isSitUp() is false. Otherwise it scores the recorded sit-up extremes, with
     * NaN extremes becoming null fields.
     */
    private fun sitUpMetrics(): SitUpQualityMetrics? {
        if (!isSitUp()) return null
        val torsoHipKnee = minimumSitUpTorsoHipKneeAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // Knee position needs both ends of the range. If either end is missing, no partial score
        // is produced.
        val kneePosition = if (minimumSitUpKneeAngle.isFinite() && maxSitUpKneeAngle.isFinite()) {
            // The error is the worse distance outside the 75–155° knee window, and a 30° error
            // scores 0. For example, a minimum of 65 and a maximum of 150 give an error of 10,
            // which scores 67.
            val error = max((75.0 - minimumSitUpKneeAngle).coerceAtLeast(0.0), (maxSitUpKneeAngle - 155.0).coerceAtLeast(0.0))
            (100.0 - error / 30.0 * 100.0).roundToInt().coerceIn(0, 100)
        } else null
        // A tighter crunch scores higher. A minimum of 100° or less scores 100, 130° or more
        // scores 0, and 115° scores 50.
        val torsoControl = minimumSitUpTorsoHipKneeAngle.takeIf { it.isFinite() }?.let {
            (100.0 - (it - 100.0).coerceAtLeast(0.0) / 30.0 * 100.0).roundToInt().coerceIn(0, 100)
        }
        // Neck forward up to 0.20 scores full credit, and 0.60 or more scores 0. A value of 0.40
        // scores 50.
        val neckPosition = maxSitUpNeckForward.takeIf { it.isFinite() }?.let {
            (100.0 - (it - 0.20).coerceAtLeast(0.0) / 0.40 * 100.0).roundToInt().coerceIn(0, 100)
        }
        val neckForward = maxSitUpNeckForward.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // The score rewards lying back to at least 165°. A peak return of 150° scores 100 - 15 /
        // 25 × 100 = 40, and 140° or less scores 0.
        val floorReturn = maxSitUpReturnAngle.takeIf { it.isFinite() }?.let {
            (100.0 - (165.0 - it).coerceAtLeast(0.0) / 25.0 * 100.0).roundToInt().coerceIn(0, 100)
        }
        // Hip travel is reported only as a clamped ratio, with no percent score derived from it.
        val hipTravel = maxSitUpHipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // The arguments are positional, so their order must match the SitUpQualityMetrics
        // constructor exactly. Swapping two adjacent nullable Int or Double values would still
        // compile.
        val result = SitUpQualityMetrics(sitUpWorkingSide, torsoHipKnee, kneePosition, torsoControl, neckPosition, neckForward, floorReturn, hipTravel)
        // As with hip thrusts, a result in which every field is null is reported as null rather
        // than as an empty metrics object.
        return result.takeIf {
            it.workingSide != null || it.minimumTorsoHipKneeAngleDegrees != null ||
                it.kneePositionControlPercent != null || it.torsoRangeControlPercent != null ||
                it.neckPositionPercent != null || it.maxNeckForwardRatio != null ||
                it.floorReturnPercent != null || it.maxHipTravelRatio != null
        }
    }

}
