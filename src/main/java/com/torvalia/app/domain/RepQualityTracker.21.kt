/*
 * Turns running extremes of tracked motion into quality scores for crunch and mountain-climber
 * reps, plus a range score. Each private field holds a running minimum or maximum. Minima start at
 * positive infinity, so a minimum with no finite sample yet reads as absent. The two metrics
 * builders turn these extremes into 0–100 percentages using linear penalty ramps, and clamp the
 * raw ratios and angles they report. normalizedRangePercent compares the span between the motion
 * extremes against the profile's expected band.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.CrunchQualityMetrics
import com.torvalia.app.model.MountainClimberQualityMetrics
import kotlin.math.max
import kotlin.math.roundToInt

class RepQualityTracker(private val profile: Profile) {
    private var crunchWorkingSide: String? = null
    private var mountainClimberWorkingSide: String? = null

    /**
     * Minimum and maximum motion bound the observed span. Until minimumMotion takes a finite
     * value, normalizedRangePercent returns 0.
     */
    private var minimumMotion = Double.POSITIVE_INFINITY
    private var maximumMotion = 0.0

    private var maxCrunchNeckForward = 0.0
    private var maxCrunchHipTravel = 0.0
    private var maxCrunchKneeAngle = 0.0
    private var minimumCrunchKneeAngle = Double.POSITIVE_INFINITY
    private var maxCrunchMovementSpeed = 0.0
    private var maxCrunchReturnAngle = 0.0
    private var minimumCrunchTorsoHipKneeAngle = Double.POSITIVE_INFINITY

    private var minimumMountainClimberBodyLine = Double.POSITIVE_INFINITY
    private var maxMountainClimberTorsoAngle = 0.0
    private var maxMountainClimberHipTravel = 0.0
    private var maxMountainClimberDrive = 0.0
    private var minimumMountainClimberRaisedDrive = Double.POSITIVE_INFINITY
    private var maxMountainClimberOppositeDrive = 0.0

    /**
     * Returns null when isCrunch() is false. Otherwise every score is derived from the tracked
     * extremes, and a field becomes null when its source is not finite.
     */
    private fun crunchMetrics(): CrunchQualityMetrics? {
        if (!isCrunch()) {
            return null
        }

        // Scores shortfall below the good value. A value at or above good scores 100, and each
        // step toward poor loses points linearly. The range is floored at 1 so the division never
        // uses zero. Example with good 165 and poor 140: a value of 152 gives shortage 13 over
        // range 25, so 100 − 52 = 48.
        fun inverseScaled(value: Double?, good: Double, poor: Double): Int? {
            if (value?.isFinite() != true) {
                return null
            }
            val shortage = (good - value).coerceAtLeast(0.0)
            val range = (good - poor).coerceAtLeast(1.0)
            return (100.0 - shortage / range * 100.0).roundToInt().coerceIn(0, 100)
        }

        // Both knee extremes must be finite, or the score is null.
        val kneePositionControlPercent = if (
            minimumCrunchKneeAngle.isFinite() && maxCrunchKneeAngle.isFinite()
        ) {
            // Knee angles between 65 and 155 cost nothing. The worse of the two overshoots is
            // spread over 30 degrees. Example: a minimum of 50 and a maximum of 160 give penalties
            // of 15 and 5. The larger one, 15/30, yields 50.
            val tooBent = (65.0 - minimumCrunchKneeAngle).coerceAtLeast(0.0)
            val tooStraight = (maxCrunchKneeAngle - 155.0).coerceAtLeast(0.0)
            (100.0 - max(tooBent, tooStraight) / 30 * 100.0).roundToInt().coerceIn(0, 100)
        } else {
            null
        }

        val metrics = CrunchQualityMetrics(
            workingSide = crunchWorkingSide,
            minimumTorsoHipKneeAngleDegrees = minimumCrunchTorsoHipKneeAngle
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 180.0),
            kneePositionControlPercent = kneePositionControlPercent,
            torsoRangeControlPercent = minimumCrunchTorsoHipKneeAngle
                .takeIf(Double::isFinite)
                ?.let {
                    // A torso-hip-knee minimum up to 105 scores 100 and reaches 0 at 130. For
                    // example, 115 gives excess 10, so 100 − 40 = 60.
                    val excess = (it - 105.0).coerceAtLeast(0.0)
                    (100.0 - excess / 25.0 * 100.0).roundToInt().coerceIn(0, 100)
                },
            neckPositionPercent = maxCrunchNeckForward
                .takeIf(Double::isFinite)
                ?.let {
                    // A neck-forward ratio up to 0.2 scores 100 and drops to 0 at 0.6. For
                    // example, 0.4 scores 50.
                    val excess = (it - 0.2).coerceAtLeast(0.0)
                    (100.0 - excess / 0.4 * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxNeckForwardRatio = maxCrunchNeckForward
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            hipStabilityPercent = maxCrunchHipTravel
                .takeIf(Double::isFinite)
                ?.let { (100.0 - it / 0.12 * 100.0).roundToInt().coerceIn(0, 100) },
            maxHipTravelRatio = maxCrunchHipTravel
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            maxMovementSpeedRatio = maxCrunchMovementSpeed
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            tempoControlPercent = maxCrunchMovementSpeed
                .takeIf(Double::isFinite)
                ?.let {
                    // A speed ratio up to 0.85 scores 100 and reaches 0 at 1.7. For example, 1.275
                    // scores 50.
                    val excess = (it - 0.85).coerceAtLeast(0.0)
                    (100.0 - excess / 0.85 * 100.0).roundToInt().coerceIn(0, 100)
                },
            floorReturnPercent = inverseScaled(
                maxCrunchReturnAngle.takeIf(Double::isFinite),
                good = 165.0,
                poor = 140.0,
            ),
        )

        // Null is returned instead of an object whose fields are all null.
        val hasEvidence = metrics.workingSide != null ||
            metrics.minimumTorsoHipKneeAngleDegrees != null ||
            metrics.kneePositionControlPercent != null ||
            metrics.torsoRangeControlPercent != null ||
            metrics.neckPositionPercent != null ||
            metrics.maxNeckForwardRatio != null ||
            metrics.hipStabilityPercent != null ||
            metrics.maxHipTravelRatio != null ||
            metrics.maxMovementSpeedRatio != null ||
            metrics.tempoControlPercent != null ||
            metrics.floorReturnPercent != null
        return metrics.takeIf { hasEvidence }
    }

    /**
     * Returns null when isMountainClimber() is false. Hip stability uses the same 0.12
     * full-penalty travel as the crunch score, so a travel of 0.06 scores 50.
     */
    private fun mountainClimberMetrics(): MountainClimberQualityMetrics? {
        if (!isMountainClimber()) {
            return null
        }

        fun inverseScaled(value: Double?, good: Double, poor: Double): Int? {
            if (value?.isFinite() != true) return null
            val shortage = (good - value).coerceAtLeast(0.0)
            val range = (good - poor).coerceAtLeast(1.0)
            return (100.0 - shortage / range * 100.0).roundToInt().coerceIn(0, 100)
        }

        // Knee height control rises linearly with the smallest raised-knee drive and is capped at
        // 100 from 0.54 upward. For example, a drive of 0.27 scores 50.
        val metrics = MountainClimberQualityMetrics(
            workingSide = mountainClimberWorkingSide,
            maxKneeDriveRatio = maxMountainClimberDrive
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            minimumRaisedKneeDriveRatio = minimumMountainClimberRaisedDrive
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            maxOppositeKneeDriveRatio = maxMountainClimberOppositeDrive
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            kneeHeightControlPercent = minimumMountainClimberRaisedDrive
                .takeIf(Double::isFinite)
                ?.let { (it / 0.54 * 100.0).roundToInt().coerceIn(0, 100) },
            singleKneeControlPercent = maxMountainClimberOppositeDrive
                .takeIf(Double::isFinite)
                ?.let {
                    // Opposite-knee drive up to 0.36 scores 100 and reaches 0 at 0.56. For
                    // example, 0.46 scores 50.
                    val excess = (it - 0.36).coerceAtLeast(0.0)
                    (100.0 - excess / 0.20 * 100.0).roundToInt().coerceIn(0, 100)
                },
            bodyLineControlPercent = inverseScaled(
                minimumMountainClimberBodyLine.takeIf(Double::isFinite),
                good = 165.0,
                poor = 150.0,
            ),
            minimumBodyLineAngleDegrees = minimumMountainClimberBodyLine
                .takeIf(Double::isFinite),
            torsoControlPercent = maxMountainClimberTorsoAngle
                .takeIf(Double::isFinite)
                ?.let {
                    // A torso angle up to 10 degrees scores 100 and reaches 0 at 35. For example,
                    // 22.5 scores 50.
                    val excess = (it - 10.0).coerceAtLeast(0.0)
                    (100.0 - excess / 25.0 * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxMountainClimberTorsoAngle
                .takeIf(Double::isFinite),
            hipStabilityPercent = maxMountainClimberHipTravel
                .takeIf(Double::isFinite)
                ?.let { (100.0 - it / 0.12 * 100.0).roundToInt().coerceIn(0, 100) },
            maxHipTravelRatio = maxMountainClimberHipTravel
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
        )
        // Follows the same rule as the crunch builder: with no non-null field, the result is null.
        val hasEvidence = metrics.workingSide != null ||
            metrics.maxKneeDriveRatio != null ||
            metrics.minimumRaisedKneeDriveRatio != null ||
            metrics.maxOppositeKneeDriveRatio != null ||
            metrics.kneeHeightControlPercent != null ||
            metrics.singleKneeControlPercent != null ||
            metrics.bodyLineControlPercent != null ||
            metrics.minimumBodyLineAngleDegrees != null ||
            metrics.torsoControlPercent != null ||
            metrics.maxTorsoAngleDegrees != null ||
            metrics.hipStabilityPercent != null ||
            metrics.maxHipTravelRatio != null
        return metrics.takeIf { hasEvidence }
    }

    /**
     * Both extremes must be finite. Otherwise the score is 0, which covers the state before any
     * sample arrives.
     */
    private fun normalizedRangePercent(): Int {
        if (!minimumMotion.isFinite() || !maximumMotion.isFinite()) {
            return 0
        }
        // The floor of 0.001 keeps the divisor positive even when expectedHigh is not above
        // expectedLow.
        val expectedRange = max(0.001, profile.expectedHigh - profile.expectedLow)
        // Isometric holds score higher the less the motion drifts.
        return if (profile.isometric) {
            // Drift is the span between the extremes. With expectedLow 0.2, expectedHigh 0.8 and
            // motion from 0.3 to 0.45, the offset is 0.15 over 0.6, which scores 75.
            val offset = max(0.0, maximumMotion - minimumMotion)
            (100.0 - offset / expectedRange * 100.0).roundToInt().coerceIn(0, 100)
        } else {
            // For moving exercises, a wider span scores higher and is capped at 100. With the same
            // profile, motion from 0.3 to 0.6 covers 0.3 of 0.6, which scores 50.
            val achieved = max(0.0, maximumMotion - minimumMotion)
            (achieved / expectedRange * 100.0).roundToInt().coerceIn(0, 100)
        }
    }
}
