/*
 * Collects per-rep extremes from pose samples for two exercises and turns them into quality
 * scores. recordDumbbellRowMetrics folds each RepSample into running minimum and maximum values, a
 * side-to-side symmetry sum and a pull flag. dumbbellRowMetrics later reads that state and maps
 * each extreme to a 0–100 percent through a linear penalty. tricepPushdownMetrics does the same
 * for the pushdown fields. Fields hold NaN until the first finite reading arrives, and every
 * metric treats a non-finite field as absent (null). This keeps "no data" apart from a real zero.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DumbbellRowQualityMetrics
import com.torvalia.app.model.TricepPushdownQualityMetrics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

class RepQualityTracker {
    /**
     * Each extreme starts as NaN so the first finite sample replaces it rather than being compared
     * against a made-up starting value.
     */
    private var minTricepPushdownElbowAngle: Double = Double.NaN
    private var maxTricepPushdownElbowExtension: Double = Double.NaN
    private var maxTricepPushdownUpperArmTorsoAngle: Double = Double.NaN
    private var maxTricepPushdownTorsoAngle: Double = Double.NaN
    private var maxTricepPushdownWristDrop: Double = Double.NaN
    private var maxTricepPushdownWristLateralOffset: Double = Double.NaN
    private var maxTricepPushdownMovementSpeed: Double = Double.NaN
    /**
     * Running total of per-sample symmetry percents; divided by the count below to give the
     * average.
     */
    private var tricepPushdownSymmetrySum: Double = 0.0
    private var tricepPushdownSymmetryCount: Int = 0
    private var tricepPushdownWorkingSide: String? = null
    private var tricepPushdownBottomSeen: Boolean = false

    private var minDumbbellRowElbowAngle: Double = Double.NaN
    private var maxDumbbellRowElbowExtension: Double = Double.NaN
    private var maxDumbbellRowUpperArmTorsoAngle: Double = Double.NaN
    private var maxDumbbellRowElbowPathDeviation: Double = Double.NaN
    private var maxDumbbellRowTorsoAngle: Double = Double.NaN
    private var maxDumbbellRowWristLift: Double = Double.NaN
    private var maxDumbbellRowWristLateralOffset: Double = Double.NaN
    private var maxDumbbellRowMovementSpeed: Double = Double.NaN
    private var dumbbellRowSymmetrySum: Double = 0.0
    private var dumbbellRowSymmetryCount: Int = 0
    private var dumbbellRowWorkingSide: String? = null
    private var dumbbellRowPullSeen: Boolean = false

    /**
     * Returns null when the current exercise is not a pushdown. Otherwise every finite extreme is
     * clamped to a plausible range and scored with a straight-line penalty that is rounded and
     * clamped to 0–100.
     */
    private fun tricepPushdownMetrics(): TricepPushdownQualityMetrics? {
        if (!isTricepPushdown()) return null

        val metrics = TricepPushdownQualityMetrics(
            workingSide = tricepPushdownWorkingSide,
            minimumElbowAngleDegrees = minTricepPushdownElbowAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxTricepPushdownElbowExtension
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            lockoutControlPercent = maxTricepPushdownElbowExtension
                .takeIf { it.isFinite() }
                ?.let { extension ->
                    when {
                        // Extensions under 110 degrees score 0 outright. The middle branch ramps
                        // from 155 to 175: 165 gives (10 / 20) × 100 = 50, and anything up to 155
                        // clamps to 0. Past 175 the score falls again: 185 gives 100 − 50 = 50,
                        // and 195 or more gives 0.
                        extension < 110.0 -> 0
                        // At exactly 175 this branch gives 100, so both sides of the peak meet
                        // there.
                        extension <= 175.0 -> (((extension - 155.0) / 20.0) * 100.0)
                            .roundToInt()
                            .coerceIn(0, 100)
                        else -> (100.0 - ((extension - 175.0) / 20.0) * 100.0)
                            .roundToInt()
                            .coerceIn(0, 100)
                    }
                },
            maxUpperArmTorsoAngleDegrees = maxTricepPushdownUpperArmTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxTricepPushdownUpperArmTorsoAngle
                .takeIf { it.isFinite() }
                ?.let { deviation ->
                    (100.0 - (deviation / 45.0) * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxTricepPushdownTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxTricepPushdownTorsoAngle
                .takeIf { it.isFinite() }
                ?.let { tilt ->
                    (100.0 - (tilt / 35.0) * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxWristDropRatio = maxTricepPushdownWristDrop
                .takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            wristPathControlPercent = maxTricepPushdownWristDrop
                .takeIf { it.isFinite() }
                ?.let { wristDrop ->
                    (100.0 - (kotlin.math.abs(wristDrop - 0.55) / 0.60) * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxWristLateralOffsetRatio = maxTricepPushdownWristLateralOffset
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            wristStackControlPercent = maxTricepPushdownWristLateralOffset
                .takeIf { it.isFinite() }
                ?.let { stackOffset ->
                    (100.0 - (stackOffset / 0.90) * 100.0).roundToInt().coerceIn(0, 100)
                },
            armSymmetryPercent = tricepPushdownSymmetryCount
                .takeIf { it > 0 }
                ?.let { count ->
                    (tricepPushdownSymmetrySum / count).roundToInt().coerceIn(0, 100)
                },
            tempoControlPercent = maxTricepPushdownMovementSpeed
                .takeIf { it.isFinite() }
                ?.let { speed ->
                    (100.0 - (maxOf(speed - 0.90, 0.0) / 0.90) * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxMovementSpeedRatio = maxTricepPushdownMovementSpeed
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minTricepPushdownElbowAngle
                .takeIf { it.isFinite() }
                ?.let { if (tricepPushdownBottomSeen) 100 else 0 }
        )

        // The working side counts as data too, so a known side with no finite readings still
        // returns a metrics object. Only when all sixteen values are null does the result become
        // null.
        return if (listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.lockoutControlPercent,
                metrics.maxUpperArmTorsoAngleDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristDropRatio,
                metrics.wristPathControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristStackControlPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    /**
     * Symmetry for one sample is the worse of the elbow-angle and upper-arm pairs. It is null when
     * neither pair has two finite readings.
     */
    private fun dumbbellRowSymmetryValue(sample: RepSample): Double? {
        // Percent agreement between a left and right reading, null unless both are finite.
        fun pairSymmetry(left: Double, right: Double): Double? {
            // A single missing side drops the whole pair, so one-armed readings never count as
            // perfect symmetry.
            if (!left.isFinite() || !right.isFinite()) return null
            // Using the larger magnitude as the base makes the score independent of which side is
            // larger. The 0.01 floor avoids dividing by zero: 0 and 0 score 100. Left 90 and right
            // 100 give 100 − 10 / 100 × 100 = 90.
            val scale = max(abs(left), abs(right)).coerceAtLeast(0.01)
            return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
        }

        // minOrNull keeps the lowest pair score, so one mismatched pair caps the sample's
        // symmetry.
        return listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle)
        ).minOrNull()
    }

    /**
     * Call once per sample during a rep. Each reading is used only when finite, so partial pose
     * frames still update whatever they do carry.
     */
    private fun recordDumbbellRowMetrics(sample: RepSample) {
        // primaryAngle feeds both the minimum (deepest pull) and the maximum (fullest extension)
        // from the same series.
        if (sample.primaryAngle.isFinite()) {
            minDumbbellRowElbowAngle = if (minDumbbellRowElbowAngle.isFinite()) {
                minOf(minDumbbellRowElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxDumbbellRowElbowExtension = if (maxDumbbellRowElbowExtension.isFinite()) {
                maxOf(maxDumbbellRowElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // Once any sample reaches 95 degrees or less, the flag stays set for the rest of the
            // rep and later drives returnControlPercent.
            if (sample.primaryAngle <= 95.0) dumbbellRowPullSeen = true
        }
        if (sample.upperArmTorsoAngle.isFinite()) {
            // The absolute value is taken so that tilts in either direction count the same toward
            // the maximum.
            maxDumbbellRowUpperArmTorsoAngle = maxFinite(
                maxDumbbellRowUpperArmTorsoAngle,
                kotlin.math.abs(sample.upperArmTorsoAngle)
            )
        }
        if (sample.secondaryAngle.isFinite()) {
            // Only angles outside the 45–135 band count as deviation, measured from the nearer
            // edge. For example, 30 gives 15, 150 gives 15, and 90 gives 0.
            val deviation = when {
                sample.secondaryAngle < 45.0 -> 45.0 - sample.secondaryAngle
                sample.secondaryAngle > 135.0 -> sample.secondaryAngle - 135.0
                else -> 0.0
            }
            maxDumbbellRowElbowPathDeviation = maxFinite(
                maxDumbbellRowElbowPathDeviation,
                deviation
            )
        }
        if (sample.torsoAngle.isFinite()) {
            maxDumbbellRowTorsoAngle = maxFinite(
                maxDumbbellRowTorsoAngle,
                kotlin.math.abs(sample.torsoAngle)
            )
        }
        // Wrist lift keeps its sign, unlike the lateral offset, so a negative lift is never
        // treated as a large one.
        if (sample.wristLiftRatio.isFinite()) {
            maxDumbbellRowWristLift = maxFinite(
                maxDumbbellRowWristLift,
                sample.wristLiftRatio
            )
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxDumbbellRowWristLateralOffset = maxFinite(
                maxDumbbellRowWristLateralOffset,
                kotlin.math.abs(sample.wristLateralOffsetRatio)
            )
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxDumbbellRowMovementSpeed = maxFinite(
                maxDumbbellRowMovementSpeed,
                sample.movementSpeedRatio
            )
        }

        // Samples without any usable left/right pair add nothing, so the average covers only
        // samples with a symmetry value.
        dumbbellRowSymmetryValue(sample)?.let { value ->
            dumbbellRowSymmetrySum += value
            dumbbellRowSymmetryCount += 1
        }
    }

    /**
     * Returns null unless the current exercise is a dumbbell row. It scores the same running state
     * that recordDumbbellRowMetrics builds up.
     */
    private fun dumbbellRowMetrics(): DumbbellRowQualityMetrics? {
        if (!isDumbbellRow()) return null

        // Pull range peaks at an 80-degree minimum elbow angle and loses 100 points per 45 degrees
        // either way: 102.5 gives 50, and 125 or 35 gives 0. Elbow path loses 100 points per 45
        // degrees of deviation, so 9 gives 80. Torso tilt up to 60 degrees is free, then costs 100
        // points per 30 degrees, so 75 gives 50. A wrist offset of 0.45 gives 50. Speed up to 0.90
        // scores 100, and 1.35 gives 50. Symmetry is the plain average, and a zero count gives
        // null instead of dividing by zero. Return control needs a finite minimum angle and is
        // all-or-nothing: 100 if the pull flag was set, otherwise 0.
        val metrics = DumbbellRowQualityMetrics(
            workingSide = dumbbellRowWorkingSide,
            minimumElbowAngleDegrees = minDumbbellRowElbowAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxDumbbellRowElbowExtension
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            pullRangeControlPercent = minDumbbellRowElbowAngle
                .takeIf { it.isFinite() }
                ?.let { angle ->
                    (100.0 - (kotlin.math.abs(angle - 80.0) / 45.0) * 100.0).roundToInt()
                        .coerceIn(0, 100)
                },
            maxUpperArmTorsoAngleDegrees = maxDumbbellRowUpperArmTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowPathDeviationDegrees = maxDumbbellRowElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxDumbbellRowElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.let { deviation ->
                    (100.0 - (deviation / 45.0) * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxDumbbellRowTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxDumbbellRowTorsoAngle
                .takeIf { it.isFinite() }
                ?.let { tilt ->
                    (100.0 - (maxOf(tilt - 60.0, 0.0) / 30.0) * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxWristLiftRatio = maxDumbbellRowWristLift
                .takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            maxWristLateralOffsetRatio = maxDumbbellRowWristLateralOffset
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            wristStackControlPercent = maxDumbbellRowWristLateralOffset
                .takeIf { it.isFinite() }
                ?.let { offset ->
                    (100.0 - (offset / 0.90) * 100.0).roundToInt().coerceIn(0, 100)
                },
            armSymmetryPercent = dumbbellRowSymmetryCount
                .takeIf { it > 0 }
                ?.let { count ->
                    (dumbbellRowSymmetrySum / count).roundToInt().coerceIn(0, 100)
                },
            tempoControlPercent = maxDumbbellRowMovementSpeed
                .takeIf { it.isFinite() }
                ?.let { speed ->
                    (100.0 - (maxOf(speed - 0.90, 0.0) / 0.90) * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxMovementSpeedRatio = maxDumbbellRowMovementSpeed
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minDumbbellRowElbowAngle
                .takeIf { it.isFinite() }
                ?.let { if (dumbbellRowPullSeen) 100 else 0 }
        )

        // As with the pushdown, a known working side alone is enough to return metrics. Only an
        // all-null set returns null.
        return if (listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.pullRangeControlPercent,
                metrics.maxUpperArmTorsoAngleDegrees,
                metrics.maxElbowPathDeviationDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristLiftRatio,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristStackControlPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    /**
     * Works like the dumbbell-row symmetry but also compares wrist lift and lateral offset. The
     * lowest of up to four pair scores becomes the sample's value.
     */
    private fun bentOverRowSymmetryValue(sample: RepSample): Double? {
        // Percent agreement between a left and right reading, null unless both are finite.
        fun pairSymmetry(left: Double, right: Double): Double? {
            if (!left.isFinite() || !right.isFinite()) return null
            // The same 0.01 floor applies here, which matters because wrist ratios can both be
            // near zero. Values of 0.02 and 0.01 give 100 − 0.01 / 0.02 × 100 = 50.
            val scale = max(abs(left), abs(right)).coerceAtLeast(0.01)
            return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
        }

        return listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
            pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
            pairSymmetry(
                sample.leftWristLateralOffsetRatio,
                sample.rightWristLateralOffsetRatio
            )
        ).minOrNull()
    }
}
