/*
 * Folds pose samples from a rep into running extremes for calf raises, glute bridges and wall
 * sits, and turns those extremes into quality metrics. Each record method reads one RepSample and
 * updates private max/min fields that hold NaN until their first finite reading. It also sets a
 * top-seen flag once the lift passes a threshold, so only later low readings count as the return.
 * The metrics methods map each extreme linearly onto a 0..100 percent against a fixed limit and
 * clamp the raw values. They return null when the exercise check fails or nothing was recorded.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.CalfRaiseQualityMetrics
import com.torvalia.app.model.GluteBridgeQualityMetrics
import com.torvalia.app.model.WallSitQualityMetrics
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Holds per-rep state in NaN-initialised doubles. Each update tests isFinite before calling max or
 * min, because kotlin.math max/min with a NaN argument return NaN, and an untested first reading
 * would leave the field NaN.
 */
class RepQualityTracker {
    /**
     * Set once heel rise reaches 0.18; until then, low heel-rise readings are not treated as the
     * return phase.
     */
    private var calfTopSeen = false
    private var maxCalfHeelRise = Double.NaN
    private var maxCalfAnkleAngle = Double.NaN
    private var minimumCalfKneeAngle = Double.NaN
    private var maxCalfTorsoLean = Double.NaN
    private var minimumCalfReturnHeelRise = Double.NaN
    private var calfWorkingSide: String? = null
    /**
     * Baseline heel-to-toe ratio that each sample is measured against; while it is NaN, heel rise
     * and return are not tracked, though angles still are.
     */
    private var calfStartHeelToeRatio = Double.NaN
    private var maxGluteBridgeHipLift = Double.NaN
    private var maxGluteBridgeHipAngle = Double.NaN
    private var minimumGluteBridgeKneeAngle = Double.NaN
    private var maximumGluteBridgeKneeAngle = Double.NaN
    private var maxGluteBridgeKneeToAnkleOffset = Double.NaN
    private var minimumGluteBridgeReturnLift = Double.NaN
    private var gluteBridgeTopSeen = false
    /**
     * Starting hip Y and torso length; both must be finite, and the torso length above 0.001,
     * before any hip lift is computed.
     */
    private var gluteBridgeStartHipY = Double.NaN
    private var gluteBridgeStartTorsoLength = Double.NaN
    private var gluteBridgeWorkingSide: String? = null
    private var wallSitWorkingSide: String? = null
    private var maxWallSitKneeAngleDeviation = Double.NaN
    private var maxWallSitHipAngleDeviation = Double.NaN
    private var maxWallSitTorsoLean = Double.NaN
    private var maxWallSitHipTravel = Double.NaN
    private var maxWallSitKneeToAnkleOffset = Double.NaN

    /**
     * Returns null unless isWallSit() holds. Each deviation becomes a percent through 100 -
     * value/limit*100, clamped to 0..100. For example, a 10° knee deviation against 25 gives 60, a
     * hip travel of 0.03 against 0.12 gives 75, and anything at or past its limit gives 0.
     */
    private fun wallSitMetrics(): WallSitQualityMetrics? {
        if (!isWallSit()) return null
        val metrics = WallSitQualityMetrics(
            workingSide = wallSitWorkingSide,
            kneeAngleControlPercent = maxWallSitKneeAngleDeviation.finiteOrNull()
                ?.let { (100.0 - ((it / 25.0) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxKneeAngleDeviationDegrees = maxWallSitKneeAngleDeviation.finiteOrNull()?.coerceIn(0.0, 180.0),
            hipAngleControlPercent = maxWallSitHipAngleDeviation.finiteOrNull()
                ?.let { (100.0 - ((it / 35.0) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxHipAngleDeviationDegrees = maxWallSitHipAngleDeviation.finiteOrNull()?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxWallSitTorsoLean.finiteOrNull()
                ?.let { (100.0 - ((it / 28.0) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxTorsoLeanDegrees = maxWallSitTorsoLean.finiteOrNull()?.coerceIn(0.0, 180.0),
            hipStabilityPercent = maxWallSitHipTravel.finiteOrNull()
                ?.let { (100.0 - ((it / 0.12) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxHipTravelRatio = maxWallSitHipTravel.finiteOrNull()?.coerceIn(0.0, 10.0),
            kneeAnkleAlignmentPercent = maxWallSitKneeToAnkleOffset.finiteOrNull()
                ?.let { (100.0 - ((it / 0.7) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxKneeToAnkleOffsetRatio = maxWallSitKneeToAnkleOffset.finiteOrNull()?.coerceIn(0.0, 10.0)
        )
        // Each percent and its raw value come from the same field, so they are null together; the
        // result is null only when no side is set and no field has a finite reading.
        return metrics.takeIf { it.workingSide != null || it.kneeAngleControlPercent != null || it.maxKneeAngleDeviationDegrees != null || it.hipAngleControlPercent != null || it.maxHipAngleDeviationDegrees != null || it.torsoControlPercent != null || it.maxTorsoLeanDegrees != null || it.hipStabilityPercent != null || it.maxHipTravelRatio != null || it.kneeAnkleAlignmentPercent != null || it.maxKneeToAnkleOffsetRatio != null }
    }

    /**
     * Heel rise is the sample's heel-to-toe ratio minus the start ratio. A non-finite result skips
     * the rise and return tracking, but the angle extremes below still update.
     */
    private fun recordCalfRaiseMetrics(sample: RepSample) {
        val heelRise = (sample.heelToeHeightRatio - calfStartHeelToeRatio).finiteOrNull()
        if (heelRise != null) {
            maxCalfHeelRise = if (maxCalfHeelRise.isFinite()) max(maxCalfHeelRise, heelRise) else heelRise
            // Hysteresis between 0.18 and 0.08: for rises 0.05, 0.20, 0.10, 0.03, the first 0.05
            // is ignored because the top is not yet seen, 0.10 is above the return limit, and the
            // minimum return becomes 0.03.
            if (heelRise >= 0.18) calfTopSeen = true
            if (calfTopSeen && heelRise <= 0.08) {
                minimumCalfReturnHeelRise = if (minimumCalfReturnHeelRise.isFinite()) {
                    min(minimumCalfReturnHeelRise, heelRise)
                } else {
                    heelRise
                }
            }
        }
        // secondaryAngle feeds the ankle maximum, primaryAngle the knee minimum and torsoAngle the
        // lean maximum; non-finite angles are skipped one by one.
        sample.secondaryAngle.finiteOrNull()?.let { maxCalfAnkleAngle = if (maxCalfAnkleAngle.isFinite()) max(maxCalfAnkleAngle, it) else it }
        sample.primaryAngle.finiteOrNull()?.let { minimumCalfKneeAngle = if (minimumCalfKneeAngle.isFinite()) min(minimumCalfKneeAngle, it) else it }
        sample.torsoAngle.finiteOrNull()?.let { maxCalfTorsoLean = if (maxCalfTorsoLean.isFinite()) max(maxCalfTorsoLean, it) else it }
    }

    /**
     * Heel rise scales up to 0.18 (0.09 gives 50). The ankle maps 90..125° onto 0..100 (111 gives
     * 60), and the knee maps 135..165° (150 gives 50). The return is 100 - rise/0.08*100, with
     * negative rises raised to 0 so that they score 100. Torso lean is scored against 25°.
     */
    private fun calfRaiseMetrics(): CalfRaiseQualityMetrics? {
        if (!isCalfRaise()) return null
        val metrics = CalfRaiseQualityMetrics(
            workingSide = calfWorkingSide,
            heelRiseControlPercent = maxCalfHeelRise.finiteOrNull()?.let { ((it / 0.18) * 100.0).roundToInt().coerceIn(0, 100) },
            maxHeelRiseRatio = maxCalfHeelRise.finiteOrNull()?.coerceIn(-10.0, 10.0),
            ankleRangeControlPercent = maxCalfAnkleAngle.finiteOrNull()
                ?.let { (((it - 90.0) / 35.0) * 100.0).roundToInt().coerceIn(0, 100) },
            maxAnkleAngleDegrees = maxCalfAnkleAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            kneeExtensionControlPercent = minimumCalfKneeAngle.finiteOrNull()
                ?.let { (((it - 135.0) / 30.0) * 100.0).roundToInt().coerceIn(0, 100) },
            minimumKneeAngleDegrees = minimumCalfKneeAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            returnControlPercent = minimumCalfReturnHeelRise.finiteOrNull()?.let {
                (100.0 - ((it.coerceAtLeast(0.0) / 0.08) * 100.0))
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            minimumReturnedHeelRiseRatio = minimumCalfReturnHeelRise.finiteOrNull()?.coerceIn(-10.0, 10.0),
            torsoControlPercent = maxCalfTorsoLean.finiteOrNull()?.let { ((100.0 - ((it / 25.0) * 100.0)).roundToInt()).coerceIn(0, 100) },
            maxTorsoLeanDegrees = maxCalfTorsoLean.finiteOrNull()?.coerceIn(0.0, 180.0)
        )
        // Null only when the side is unset and every extreme is still NaN.
        return metrics.takeIf { it.workingSide != null || it.heelRiseControlPercent != null || it.maxHeelRiseRatio != null || it.ankleRangeControlPercent != null || it.maxAnkleAngleDegrees != null || it.kneeExtensionControlPercent != null || it.minimumKneeAngleDegrees != null || it.returnControlPercent != null || it.minimumReturnedHeelRiseRatio != null || it.torsoControlPercent != null || it.maxTorsoLeanDegrees != null }
    }

    /**
     * A hipY smaller than at the start counts as lift, scaled by the start torso length. For
     * example, start 0.60, torso 0.30 and sample 0.54 give (0.60-0.54)/0.30 = 0.2. Negative lift
     * is clamped to 0.
     */
    private fun recordGluteBridgeMetrics(sample: RepSample) {
        // Hip lift relative to the starting torso length; needs a usable start pose
        val hipLift = if (sample.hipY.isFinite() && gluteBridgeStartHipY.isFinite() &&
            gluteBridgeStartTorsoLength.isFinite() && gluteBridgeStartTorsoLength > 0.001
        ) {
            ((gluteBridgeStartHipY - sample.hipY) / gluteBridgeStartTorsoLength)
                .coerceAtLeast(0.0)
                .finiteOrNull()
        } else {
            null
        }
        if (hipLift != null) {
            maxGluteBridgeHipLift = if (maxGluteBridgeHipLift.isFinite()) max(maxGluteBridgeHipLift, hipLift) else hipLift
            // Same latch as the calf raise: a lift of 0.12 marks the top, and only later lifts at
            // or below 0.06 count toward the return minimum.
            if (hipLift >= 0.12) gluteBridgeTopSeen = true
            if (gluteBridgeTopSeen && hipLift <= 0.06) {
                minimumGluteBridgeReturnLift = if (minimumGluteBridgeReturnLift.isFinite()) {
                    min(minimumGluteBridgeReturnLift, hipLift)
                } else {
                    hipLift
                }
            }
        }
        sample.primaryAngle.finiteOrNull()?.let { maxGluteBridgeHipAngle = if (maxGluteBridgeHipAngle.isFinite()) max(maxGluteBridgeHipAngle, it) else it }
        // Both the knee minimum and the knee maximum are kept, so the metrics can tell how far the
        // knee left the allowed band on either side.
        sample.secondaryAngle.finiteOrNull()?.let {
            minimumGluteBridgeKneeAngle = if (minimumGluteBridgeKneeAngle.isFinite()) min(minimumGluteBridgeKneeAngle, it) else it
            maximumGluteBridgeKneeAngle = if (maximumGluteBridgeKneeAngle.isFinite()) max(maximumGluteBridgeKneeAngle, it) else it
        }
        // Only the offset for the side the sample reports is used; any other side gives NaN, and
        // nothing is recorded.
        val kneeAnkleOffset = when (sample.side) {
            BodySide.LEFT -> sample.leftKneeToAnkleOffsetRatio
            BodySide.RIGHT -> sample.rightKneeToAnkleOffsetRatio
            else -> Double.NaN
        }
        if (kneeAnkleOffset.isFinite()) {
            maxGluteBridgeKneeToAnkleOffset = if (maxGluteBridgeKneeToAnkleOffset.isFinite()) {
                max(maxGluteBridgeKneeToAnkleOffset, kneeAnkleOffset)
            } else {
                kneeAnkleOffset
            }
        }
    }

    /**
     * Returns null unless isGluteBridge() holds; otherwise it scores lift, hip extension, knee
     * band, knee-over-ankle offset and return from the recorded extremes.
     */
    private fun gluteBridgeMetrics(): GluteBridgeQualityMetrics? {
        if (!isGluteBridge()) return null
        val minKnee = minimumGluteBridgeKneeAngle.finiteOrNull()
        val maxKnee = maximumGluteBridgeKneeAngle.finiteOrNull()
        // Degrees by which the knee angle left the 70..155 band
        val kneeTracking = if (minKnee != null && maxKnee != null) {
            // Takes the larger overshoot below 70 or above 155. For example, a minimum of 62 and a
            // maximum of 150 give max(8, 0) = 8, which scores 100 - 8/25*100 = 68. Staying inside
            // the band gives 0 and scores 100.
            max((70.0 - minKnee).coerceAtLeast(0.0), (maxKnee - 155.0).coerceAtLeast(0.0))
        } else {
            Double.NaN
        }
        // Lift scales up to 0.12 (0.06 gives 50), and hip angle maps 135..165° onto 0..100. The
        // knee offset is scored against 0.28. The return is scored against 0.06, so a return lift
        // of 0.015 gives 75.
        val metrics = GluteBridgeQualityMetrics(
            workingSide = gluteBridgeWorkingSide,
            maxHipLiftRatio = maxGluteBridgeHipLift.finiteOrNull()?.coerceIn(0.0, 10.0),
            hipLiftControlPercent = maxGluteBridgeHipLift.finiteOrNull()
                ?.let { ((it / 0.12) * 100.0).roundToInt().coerceIn(0, 100) },
            maxHipAngleDegrees = maxGluteBridgeHipAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            hipExtensionControlPercent = maxGluteBridgeHipAngle.finiteOrNull()
                ?.let { (((it - 135.0) / 30.0) * 100.0).roundToInt().coerceIn(0, 100) },
            minimumKneeAngleDegrees = minimumGluteBridgeKneeAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            maximumKneeAngleDegrees = maximumGluteBridgeKneeAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            kneeAngleControlPercent = kneeTracking.finiteOrNull()
                ?.let { (100.0 - ((it / 25.0) * 100.0)).roundToInt().coerceIn(0, 100) },
            kneeTrackingPercent = maxGluteBridgeKneeToAnkleOffset.finiteOrNull()
                ?.let { (100.0 - ((it / 0.28) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxKneeToAnkleOffsetRatio = maxGluteBridgeKneeToAnkleOffset.finiteOrNull()?.coerceIn(0.0, 10.0),
            returnControlPercent = minimumGluteBridgeReturnLift.finiteOrNull()?.let {
                (100.0 - ((it / 0.06) * 100.0)).roundToInt().coerceIn(0, 100)
            },
            minimumReturnedHipLiftRatio = minimumGluteBridgeReturnLift.finiteOrNull()?.coerceIn(0.0, 10.0)
        )
        // Null only when the side is unset and no extreme or knee band was recorded.
        return metrics.takeIf { it.workingSide != null || it.maxHipLiftRatio != null || it.hipLiftControlPercent != null || it.maxHipAngleDegrees != null || it.hipExtensionControlPercent != null || it.minimumKneeAngleDegrees != null || it.maximumKneeAngleDegrees != null || it.kneeAngleControlPercent != null || it.kneeTrackingPercent != null || it.maxKneeToAnkleOffsetRatio != null || it.returnControlPercent != null || it.minimumReturnedHipLiftRatio != null }
    }

}

/**
 * Maps NaN and infinities to null, so the ?.let chains above leave a metric null instead of
 * scoring a missing reading.
 */
private fun Double.finiteOrNull(): Double? = takeIf { isFinite() }
