/*
 * Turns per-frame pose samples into summary quality metrics for two pressing exercises, barbell
 * bench press and incline dumbbell press. Each exercise keeps its own set of running extremes that
 * start as NaN, meaning nothing has been seen yet. recordInclineDumbbellPressMetrics folds each
 * sample's finite readings into the incline extremes. The two metrics builders then turn those
 * extremes into raw values clamped to fixed ranges plus 0–100 control scores. A builder returns
 * null when its exercise check fails or when no field ends up non-null.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BarbellBenchPressQualityMetrics
import com.torvalia.app.model.InclineDumbbellPressQualityMetrics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class RepQualityTracker {
    /**
     * Becomes true once a rep goes deep enough. It only decides whether returnControlPercent is
     * 100 or 0.
     */
    private var barbellBenchPressBottomSeen = false
    /**
     * Passed straight through as workingSide. A non-null side alone is enough to keep the metrics
     * object from being dropped as empty.
     */
    private var barbellBenchPressWorkingSide: String? = null
    /**
     * Every extreme starts as NaN rather than 0 or infinity. The first finite sample then replaces
     * it outright, and a field that never receives a sample stays non-finite and maps to null.
     */
    private var minBarbellBenchPressElbowAngle = Double.NaN
    private var maxBarbellBenchPressElbowExtension = Double.NaN
    private var maxBarbellBenchPressReach = Double.NaN
    private var minBarbellBenchPressBarPathHeight = Double.NaN
    private var maxBarbellBenchPressBarPathHorizontalOffset = Double.NaN
    private var maxBarbellBenchPressElbowPathDeviation = Double.NaN
    private var maxBarbellBenchPressWristLevelDifference = Double.NaN
    private var maxBarbellBenchPressTorsoAngle = Double.NaN
    private var maxBarbellBenchPressMovementSpeed = Double.NaN

    /**
     * Incline counterparts of the barbell fields, with the same NaN-means-empty rule. Only
     * recordInclineDumbbellPressMetrics writes to them.
     */
    private var inclineDumbbellPressBottomSeen = false
    private var inclineDumbbellPressWorkingSide: String? = null
    private var minInclineDumbbellPressElbowAngle = Double.NaN
    private var maxInclineDumbbellPressElbowExtension = Double.NaN
    private var maxInclineDumbbellPressReach = Double.NaN
    private var minInclineDumbbellPressPathHeight = Double.NaN
    private var maxInclineDumbbellPressPathHorizontalOffset = Double.NaN
    private var maxInclineDumbbellPressElbowPathDeviation = Double.NaN
    private var maxInclineDumbbellPressWristLevelDifference = Double.NaN
    private var maxInclineDumbbellPressTorsoAngle = Double.NaN
    private var maxInclineDumbbellPressMovementSpeed = Double.NaN

    // Non-finite extremes mean nothing was recorded and map to null metrics.
    private fun barbellBenchPressMetrics(): BarbellBenchPressQualityMetrics? {
        // Another exercise gives null at once, so no stale barbell values leak into its summary.
        if (!isBarbellBenchPress()) {
            return null
        }

        // Each percent is computed from the unclamped extreme, while the matching raw field is
        // clamped separately. A path height of 12.0 therefore reports 10.0 but still scores from
        // 12.0.
        return BarbellBenchPressQualityMetrics(
            workingSide = barbellBenchPressWorkingSide,
            minimumElbowAngleDegrees = minBarbellBenchPressElbowAngle.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxBarbellBenchPressElbowExtension.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxPressReachRatio = maxBarbellBenchPressReach.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            minimumBarPathHeightRatio = minBarbellBenchPressBarPathHeight.takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            barPathDepthControlPercent = minBarbellBenchPressBarPathHeight.takeIf { it.isFinite() }
                ?.let { pathHeight ->
                    val distanceFromIdealLockout = abs(pathHeight - 0.28)
                    (
                        100.0 -
                            (
                                distanceFromIdealLockout /
                                    0.35 * 100.0
                            )
                        ).roundToInt()
                        .coerceIn(0, 100)
                },
            maxBarPathHorizontalOffsetRatio = maxBarbellBenchPressBarPathHorizontalOffset.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            barPathControlPercent = maxBarbellBenchPressBarPathHorizontalOffset.takeIf { it.isFinite() }
                ?.let { offset ->
                    (100.0 - offset / 0.65 * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxElbowPathDeviationDegrees = maxBarbellBenchPressElbowPathDeviation.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxBarbellBenchPressElbowPathDeviation.takeIf { it.isFinite() }
                ?.let { deviation ->
                    (100.0 - deviation / 30.0 * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxWristLevelDifferenceRatio = maxBarbellBenchPressWristLevelDifference.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            wristSymmetryPercent = maxBarbellBenchPressWristLevelDifference.takeIf { it.isFinite() }
                ?.let { difference ->
                    (100.0 - difference / 0.18 * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            torsoControlPercent = maxBarbellBenchPressTorsoAngle.takeIf { it.isFinite() }
                ?.let { angle ->
                    (100.0 - angle / 35.0 * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxBarbellBenchPressTorsoAngle.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            tempoControlPercent = maxBarbellBenchPressMovementSpeed.takeIf { it.isFinite() }
                ?.let { speed ->
                    val excessSpeed = (speed - 0.9).coerceAtLeast(0.0)
                    (100.0 - excessSpeed / 0.9 * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxMovementSpeedRatio = maxBarbellBenchPressMovementSpeed.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minBarbellBenchPressElbowAngle.takeIf { it.isFinite() }?.let {
                // Only reached when some elbow angle was recorded, so the score is 100 if the
                // bottom threshold was hit and 0 otherwise. With no angle the field stays null.
                if (barbellBenchPressBottomSeen) {
                    100
                } else {
                    0
                }
            },
        ).takeIf { metrics ->
            listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.maxPressReachRatio,
                metrics.minimumBarPathHeightRatio,
                metrics.barPathDepthControlPercent,
                metrics.maxBarPathHorizontalOffsetRatio,
                metrics.barPathControlPercent,
                metrics.maxElbowPathDeviationDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxWristLevelDifferenceRatio,
                metrics.wristSymmetryPercent,
                metrics.torsoControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent,
            ).any { value -> value != null }
        }
    }

    /**
     * Each reading is checked for finiteness on its own. A sample with a NaN torso angle still
     * updates elbow, reach and path extremes.
     */
    private fun recordInclineDumbbellPressMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minInclineDumbbellPressElbowAngle =
                if (minInclineDumbbellPressElbowAngle.isFinite()) {
                    min(minInclineDumbbellPressElbowAngle, sample.primaryAngle)
                } else {
                    sample.primaryAngle
                }
            maxInclineDumbbellPressElbowExtension =
                if (maxInclineDumbbellPressElbowExtension.isFinite()) {
                    max(maxInclineDumbbellPressElbowExtension, sample.primaryAngle)
                } else {
                    sample.primaryAngle
                }
            // An angle at or below 120 degrees counts as reaching the bottom. Once set, nothing
            // here clears the flag for later samples.
            if (sample.primaryAngle <= 120.0) {
                inclineDumbbellPressBottomSeen = true
            }
        }
        if (sample.reachRatio.isFinite()) {
            maxInclineDumbbellPressReach = maxFinite(maxInclineDumbbellPressReach, sample.reachRatio)
        }
        // The lowest height is kept, and signed values are allowed. It is later scored by its
        // distance from 0.28 in either direction.
        if (sample.barPathHeightRatio.isFinite()) {
            minInclineDumbbellPressPathHeight =
                if (minInclineDumbbellPressPathHeight.isFinite()) {
                    min(minInclineDumbbellPressPathHeight, sample.barPathHeightRatio)
                } else {
                    sample.barPathHeightRatio
                }
        }
        // The offset is stored as an absolute value, so drift to either side counts the same. An
        // offset of -0.2 is kept as 0.2.
        if (sample.barPathHorizontalOffsetRatio.isFinite()) {
            maxInclineDumbbellPressPathHorizontalOffset =
                maxFinite(maxInclineDumbbellPressPathHorizontalOffset, abs(sample.barPathHorizontalOffsetRatio))
        }
        if (sample.secondaryAngle.isFinite()) {
            // Elbow angles between 45 and 135 degrees count as on path.
            val deviation = when {
                // Worked examples: an angle of 30 gives a deviation of 15, 150 gives 15, and 90
                // gives 0. The deviation is therefore never negative.
                sample.secondaryAngle < 45.0 -> {
                    45.0 - sample.secondaryAngle
                }

                sample.secondaryAngle > 135.0 -> {
                    sample.secondaryAngle - 135.0
                }

                else -> 0.0
            }
            // The largest deviation across all samples is kept, so a single bad frame sets
            // elbowPathControlPercent for the whole set.
            maxInclineDumbbellPressElbowPathDeviation =
                maxFinite(maxInclineDumbbellPressElbowPathDeviation, deviation)
        }
        // As with horizontal offset, only the size of the wrist height gap counts, not which wrist
        // is higher.
        if (sample.wristLevelDifferenceRatio.isFinite()) {
            maxInclineDumbbellPressWristLevelDifference =
                maxFinite(maxInclineDumbbellPressWristLevelDifference, abs(sample.wristLevelDifferenceRatio))
        }
        // The torso angle is kept as a plain maximum without abs, so negative angles never raise
        // it above a previous positive value.
        if (sample.torsoAngle.isFinite()) {
            maxInclineDumbbellPressTorsoAngle = maxFinite(maxInclineDumbbellPressTorsoAngle, sample.torsoAngle)
        }
        // Only the fastest sample matters. tempoControlPercent penalises only speed above 0.9.
        if (sample.movementSpeedRatio.isFinite()) {
            maxInclineDumbbellPressMovementSpeed =
                maxFinite(maxInclineDumbbellPressMovementSpeed, sample.movementSpeedRatio)
        }
    }

    /**
     * Mirrors the barbell builder with the same constants, so a change to a threshold in one
     * builder has to be made in the other to keep the scores comparable.
     */
    private fun inclineDumbbellPressMetrics(): InclineDumbbellPressQualityMetrics? {
        if (!isInclineDumbbellPress()) {
            return null
        }

        // Depth example: a minimum height of 0.42 is 0.14 from 0.28, and 0.14 / 0.35 * 100 = 40,
        // so the score is 60. A height of 0.28 scores 100, and anything 0.35 or more away scores
        // 0.
        return InclineDumbbellPressQualityMetrics(
            workingSide = inclineDumbbellPressWorkingSide,
            minimumElbowAngleDegrees = minInclineDumbbellPressElbowAngle.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxInclineDumbbellPressElbowExtension.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxPressReachRatio = maxInclineDumbbellPressReach.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            minimumDumbbellPathHeightRatio = minInclineDumbbellPressPathHeight.takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            dumbbellPathDepthControlPercent = minInclineDumbbellPressPathHeight.takeIf { it.isFinite() }
                ?.let { pathHeight ->
                    val distanceFromIdealLockout =
                        abs(pathHeight - 0.28)
                    (
                        100.0 -
                            (
                                distanceFromIdealLockout /
                                    0.35 * 100.0
                            )
                        ).roundToInt()
                        .coerceIn(0, 100)
                },
            maxDumbbellPathHorizontalOffsetRatio =
                maxInclineDumbbellPressPathHorizontalOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            dumbbellPathControlPercent = maxInclineDumbbellPressPathHorizontalOffset.takeIf { it.isFinite() }
                ?.let { offset ->
                    (
                        100.0 -
                            offset / 0.65 * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxElbowPathDeviationDegrees = maxInclineDumbbellPressElbowPathDeviation.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxInclineDumbbellPressElbowPathDeviation.takeIf { it.isFinite() }
                ?.let { deviation ->
                    (
                        100.0 -
                            deviation / 30.0 * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxWristLevelDifferenceRatio =
                maxInclineDumbbellPressWristLevelDifference.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristSymmetryPercent = maxInclineDumbbellPressWristLevelDifference.takeIf { it.isFinite() }
                ?.let { difference ->
                    (
                        100.0 -
                            difference / 0.18 * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            torsoControlPercent = maxInclineDumbbellPressTorsoAngle.takeIf { it.isFinite() }
                ?.let { angle ->
                    (
                        100.0 -
                            angle / 35.0 * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxInclineDumbbellPressTorsoAngle.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            tempoControlPercent = maxInclineDumbbellPressMovementSpeed.takeIf { it.isFinite() }
                ?.let { speed ->
                    val excessSpeed =
                        (speed - 0.9).coerceAtLeast(0.0)
                    (
                        100.0 -
                            excessSpeed / 0.9 * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxMovementSpeedRatio = maxInclineDumbbellPressMovementSpeed.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minInclineDumbbellPressElbowAngle.takeIf { it.isFinite() }?.let {
                // Same rule as the barbell return score: it is tied to whether an elbow angle was
                // recorded, not to any timing of the return.
                if (inclineDumbbellPressBottomSeen) {
                    100
                } else {
                    0
                }
            },
        ).takeIf { metrics ->
            listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.maxPressReachRatio,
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
        }
    }

}
