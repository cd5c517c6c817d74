package com.torvalia.app.data

import com.torvalia.app.model.BarbellBenchPressQualityMetrics
import com.torvalia.app.model.DipsQualityMetrics
import com.torvalia.app.model.DumbbellFlyQualityMetrics
import com.torvalia.app.model.InclineDumbbellPressQualityMetrics
import com.torvalia.app.model.TricepPushdownQualityMetrics
import org.json.JSONObject

/**
 * Decodes stored per-exercise quality metrics from JSON. Each decoder returns either a metrics
 * object that has at least one field set, or null, so callers never get an all-null record.
 */
class WorkoutHistoryStore(
) {
    private companion object

    /**
     * Returns null when decoding throws or when no field survives. Absence of metrics is always
     * null, never an empty object.
     */
    private fun decodeBarbellBenchPressMetrics(json: JSONObject): BarbellBenchPressQualityMetrics? {
        // Any exception raised while reading fields or building the metrics object becomes null
        // instead of failing the whole history read.
        return runCatching {
            // workingSide is trimmed and upper-cased, so " left" becomes "LEFT". Any other text,
            // including a missing key, becomes null. Angles are bounded to 0..180, percents to
            // 0..100 and ratios to 0..10, except minimumBarPathHeightRatio, whose range of -10..10
            // admits negative values.
            val metrics = BarbellBenchPressQualityMetrics(
                workingSide = json.optString("workingSide")
                    .trim()
                    .uppercase()
                    .takeIf { it in setOf("LEFT", "RIGHT") },
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees",
                    0.0,
                    180.0
                ),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees",
                    0.0,
                    180.0
                ),
                maxPressReachRatio = json.optionalBoundedDouble("maxPressReachRatio", 0.0, 10.0),
                minimumBarPathHeightRatio = json.optionalBoundedDouble(
                    "minimumBarPathHeightRatio",
                    -10.0,
                    10.0
                ),
                barPathDepthControlPercent = json.optionalBoundedInt(
                    "barPathDepthControlPercent",
                    0,
                    100
                ),
                maxBarPathHorizontalOffsetRatio = json.optionalBoundedDouble(
                    "maxBarPathHorizontalOffsetRatio",
                    0.0,
                    10.0
                ),
                barPathControlPercent = json.optionalBoundedInt("barPathControlPercent", 0, 100),
                maxElbowPathDeviationDegrees = json.optionalBoundedDouble(
                    "maxElbowPathDeviationDegrees",
                    0.0,
                    180.0
                ),
                elbowPathControlPercent = json.optionalBoundedInt(
                    "elbowPathControlPercent",
                    0,
                    100
                ),
                maxWristLevelDifferenceRatio = json.optionalBoundedDouble(
                    "maxWristLevelDifferenceRatio",
                    0.0,
                    10.0
                ),
                wristSymmetryPercent = json.optionalBoundedInt("wristSymmetryPercent", 0, 100),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees",
                    0.0,
                    180.0
                ),
                tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio",
                    0.0,
                    10.0
                ),
                returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
            // Every field of the constructor must be listed here. A field left out of this check
            // would not keep an otherwise empty record alive.
            val hasAnyValue = metrics.workingSide != null ||
                metrics.minimumElbowAngleDegrees != null ||
                metrics.maxElbowExtensionDegrees != null ||
                metrics.maxPressReachRatio != null ||
                metrics.minimumBarPathHeightRatio != null ||
                metrics.barPathDepthControlPercent != null ||
                metrics.maxBarPathHorizontalOffsetRatio != null ||
                metrics.barPathControlPercent != null ||
                metrics.maxElbowPathDeviationDegrees != null ||
                metrics.elbowPathControlPercent != null ||
                metrics.maxWristLevelDifferenceRatio != null ||
                metrics.wristSymmetryPercent != null ||
                metrics.torsoControlPercent != null ||
                metrics.maxTorsoAngleDegrees != null ||
                metrics.tempoControlPercent != null ||
                metrics.maxMovementSpeedRatio != null ||
                metrics.returnControlPercent != null
            // With every field null the result is null. For example, an object whose only usable
            // key is "workingSide": "BOTH" decodes to null.
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    /**
     * Same contract as the bench press decoder: null on any exception, and null when no field is
     * set.
     */
    private fun decodeInclineDumbbellPressMetrics(json: JSONObject): InclineDumbbellPressQualityMetrics? {
        return runCatching {
            // The field set differs from the bench press decoder. The bar-path fields become
            // dumbbell-path fields. minimumDumbbellPathHeightRatio is the only ratio here bounded
            // to -10..10; the other ratios use 0..10.
            val metrics = InclineDumbbellPressQualityMetrics(
                workingSide = json.optString("workingSide")
                    .trim()
                    .uppercase()
                    .takeIf { it in setOf("LEFT", "RIGHT") },
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees",
                    0.0,
                    180.0
                ),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees",
                    0.0,
                    180.0
                ),
                maxPressReachRatio = json.optionalBoundedDouble("maxPressReachRatio", 0.0, 10.0),
                minimumDumbbellPathHeightRatio = json.optionalBoundedDouble(
                    "minimumDumbbellPathHeightRatio",
                    -10.0,
                    10.0
                ),
                dumbbellPathDepthControlPercent = json.optionalBoundedInt(
                    "dumbbellPathDepthControlPercent",
                    0,
                    100
                ),
                maxDumbbellPathHorizontalOffsetRatio = json.optionalBoundedDouble(
                    "maxDumbbellPathHorizontalOffsetRatio",
                    0.0,
                    10.0
                ),
                dumbbellPathControlPercent = json.optionalBoundedInt(
                    "dumbbellPathControlPercent",
                    0,
                    100
                ),
                maxElbowPathDeviationDegrees = json.optionalBoundedDouble(
                    "maxElbowPathDeviationDegrees",
                    0.0,
                    180.0
                ),
                elbowPathControlPercent = json.optionalBoundedInt(
                    "elbowPathControlPercent",
                    0,
                    100
                ),
                maxWristLevelDifferenceRatio = json.optionalBoundedDouble(
                    "maxWristLevelDifferenceRatio",
                    0.0,
                    10.0
                ),
                wristSymmetryPercent = json.optionalBoundedInt("wristSymmetryPercent", 0, 100),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees",
                    0.0,
                    180.0
                ),
                tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio",
                    0.0,
                    10.0
                ),
                returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
            // This list must match the fields passed to the constructor above. Adding a metric
            // means adding it in both places.
            val hasAnyValue = metrics.workingSide != null ||
                metrics.minimumElbowAngleDegrees != null ||
                metrics.maxElbowExtensionDegrees != null ||
                metrics.maxPressReachRatio != null ||
                metrics.minimumDumbbellPathHeightRatio != null ||
                metrics.dumbbellPathDepthControlPercent != null ||
                metrics.maxDumbbellPathHorizontalOffsetRatio != null ||
                metrics.dumbbellPathControlPercent != null ||
                metrics.maxElbowPathDeviationDegrees != null ||
                metrics.elbowPathControlPercent != null ||
                metrics.maxWristLevelDifferenceRatio != null ||
                metrics.wristSymmetryPercent != null ||
                metrics.torsoControlPercent != null ||
                metrics.maxTorsoAngleDegrees != null ||
                metrics.tempoControlPercent != null ||
                metrics.maxMovementSpeedRatio != null ||
                metrics.returnControlPercent != null
            // A record with no surviving field becomes null rather than an empty metrics object.
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    /**
     * Null on any exception, and null when no field is set. The fly adds reach, elbow-softness,
     * separation and range fields on top of the dumbbell-path and posture fields.
     */
    private fun decodeDumbbellFlyMetrics(json: JSONObject): DumbbellFlyQualityMetrics? {
        return runCatching {
            // minimumDumbbellPathHeightRatio keeps the signed -10..10 range. maxFlyReachRatio and
            // maxDumbbellSeparationRatio use 0..10. elbowSoftnessPercent and
            // flyRangeControlPercent use 0..100 like the other percents.
            val metrics = DumbbellFlyQualityMetrics(
                workingSide = json.optString("workingSide")
                    .trim()
                    .uppercase()
                    .takeIf { it in setOf("LEFT", "RIGHT") },
                maxFlyReachRatio = json.optionalBoundedDouble("maxFlyReachRatio", 0.0, 10.0),
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees",
                    0.0,
                    180.0
                ),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees",
                    0.0,
                    180.0
                ),
                elbowSoftnessPercent = json.optionalBoundedInt("elbowSoftnessPercent", 0, 100),
                maxDumbbellSeparationRatio = json.optionalBoundedDouble(
                    "maxDumbbellSeparationRatio",
                    0.0,
                    10.0
                ),
                flyRangeControlPercent = json.optionalBoundedInt("flyRangeControlPercent", 0, 100),
                minimumDumbbellPathHeightRatio = json.optionalBoundedDouble(
                    "minimumDumbbellPathHeightRatio",
                    -10.0,
                    10.0
                ),
                dumbbellPathDepthControlPercent = json.optionalBoundedInt(
                    "dumbbellPathDepthControlPercent",
                    0,
                    100
                ),
                maxDumbbellPathHorizontalOffsetRatio = json.optionalBoundedDouble(
                    "maxDumbbellPathHorizontalOffsetRatio",
                    0.0,
                    10.0
                ),
                dumbbellPathControlPercent = json.optionalBoundedInt(
                    "dumbbellPathControlPercent",
                    0,
                    100
                ),
                maxElbowPathDeviationDegrees = json.optionalBoundedDouble(
                    "maxElbowPathDeviationDegrees",
                    0.0,
                    180.0
                ),
                elbowPathControlPercent = json.optionalBoundedInt(
                    "elbowPathControlPercent",
                    0,
                    100
                ),
                maxWristLevelDifferenceRatio = json.optionalBoundedDouble(
                    "maxWristLevelDifferenceRatio",
                    0.0,
                    10.0
                ),
                wristSymmetryPercent = json.optionalBoundedInt("wristSymmetryPercent", 0, 100),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees",
                    0.0,
                    180.0
                ),
                tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio",
                    0.0,
                    10.0
                ),
                returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
            // All twenty fields appear here, including the fly-specific ones. Dropping one would
            // let a record holding only that field decode to null.
            val hasAnyValue = metrics.workingSide != null ||
                metrics.maxFlyReachRatio != null ||
                metrics.minimumElbowAngleDegrees != null ||
                metrics.maxElbowExtensionDegrees != null ||
                metrics.elbowSoftnessPercent != null ||
                metrics.maxDumbbellSeparationRatio != null ||
                metrics.flyRangeControlPercent != null ||
                metrics.minimumDumbbellPathHeightRatio != null ||
                metrics.dumbbellPathDepthControlPercent != null ||
                metrics.maxDumbbellPathHorizontalOffsetRatio != null ||
                metrics.dumbbellPathControlPercent != null ||
                metrics.maxElbowPathDeviationDegrees != null ||
                metrics.elbowPathControlPercent != null ||
                metrics.maxWristLevelDifferenceRatio != null ||
                metrics.wristSymmetryPercent != null ||
                metrics.torsoControlPercent != null ||
                metrics.maxTorsoAngleDegrees != null ||
                metrics.tempoControlPercent != null ||
                metrics.maxMovementSpeedRatio != null ||
                metrics.returnControlPercent != null
            // Null is returned when every one of the twenty fields is null.
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    /**
     * Null on any exception, and null when no field is set. The pushdown has no path-height field.
     * Its only signed range is maxWristDropRatio.
     */
    private fun decodeTricepPushdownMetrics(json: JSONObject): TricepPushdownQualityMetrics? {
        return runCatching {
            // maxWristDropRatio is passed -10..10, while maxWristLateralOffsetRatio and
            // maxMovementSpeedRatio are passed 0..10. Changing one bound does not change the
            // others. maxUpperArmTorsoAngleDegrees shares the 0..180 range used for every angle.
            val metrics = TricepPushdownQualityMetrics(
                workingSide = json.optString("workingSide")
                    .trim()
                    .uppercase()
                    .takeIf { it in setOf("LEFT", "RIGHT") },
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees",
                    0.0,
                    180.0
                ),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees",
                    0.0,
                    180.0
                ),
                lockoutControlPercent = json.optionalBoundedInt("lockoutControlPercent", 0, 100),
                maxUpperArmTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxUpperArmTorsoAngleDegrees",
                    0.0,
                    180.0
                ),
                elbowPathControlPercent = json.optionalBoundedInt(
                    "elbowPathControlPercent",
                    0,
                    100
                ),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees",
                    0.0,
                    180.0
                ),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxWristDropRatio = json.optionalBoundedDouble("maxWristDropRatio", -10.0, 10.0),
                wristPathControlPercent = json.optionalBoundedInt(
                    "wristPathControlPercent",
                    0,
                    100
                ),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble(
                    "maxWristLateralOffsetRatio",
                    0.0,
                    10.0
                ),
                wristStackControlPercent = json.optionalBoundedInt(
                    "wristStackControlPercent",
                    0,
                    100
                ),
                armSymmetryPercent = json.optionalBoundedInt("armSymmetryPercent", 0, 100),
                tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio",
                    0.0,
                    10.0
                ),
                returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
            // Sixteen fields are checked, matching the sixteen constructor arguments above.
            val hasAnyValue = metrics.workingSide != null ||
                metrics.minimumElbowAngleDegrees != null ||
                metrics.maxElbowExtensionDegrees != null ||
                metrics.lockoutControlPercent != null ||
                metrics.maxUpperArmTorsoAngleDegrees != null ||
                metrics.elbowPathControlPercent != null ||
                metrics.maxTorsoAngleDegrees != null ||
                metrics.torsoControlPercent != null ||
                metrics.maxWristDropRatio != null ||
                metrics.wristPathControlPercent != null ||
                metrics.maxWristLateralOffsetRatio != null ||
                metrics.wristStackControlPercent != null ||
                metrics.armSymmetryPercent != null ||
                metrics.tempoControlPercent != null ||
                metrics.maxMovementSpeedRatio != null ||
                metrics.returnControlPercent != null
            // A record with no surviving field becomes null rather than an empty metrics object.
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    /**
     * Null on any exception, and null when no field is set. Unlike the pushdown, every ratio here,
     * maxShoulderDropRatio included, is passed 0..10, so no dips field admits a negative value.
     */
    private fun decodeDipsMetrics(json: JSONObject): DipsQualityMetrics? {
        return runCatching {
            // maxShoulderDropRatio uses 0..10 even though maxWristDropRatio in the pushdown
            // decoder uses -10..10. Each key's range is set independently per exercise.
            val metrics = DipsQualityMetrics(
                workingSide = json.optString("workingSide")
                    .trim()
                    .uppercase()
                    .takeIf { it in setOf("LEFT", "RIGHT") },
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees",
                    0.0,
                    180.0
                ),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees",
                    0.0,
                    180.0
                ),
                depthControlPercent = json.optionalBoundedInt("depthControlPercent", 0, 100),
                maxShoulderDropRatio = json.optionalBoundedDouble("maxShoulderDropRatio", 0.0, 10.0),
                maxShoulderPathAngleDegrees = json.optionalBoundedDouble(
                    "maxShoulderPathAngleDegrees",
                    0.0,
                    180.0
                ),
                shoulderPathControlPercent = json.optionalBoundedInt(
                    "shoulderPathControlPercent",
                    0,
                    100
                ),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees",
                    0.0,
                    180.0
                ),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble(
                    "maxWristLateralOffsetRatio",
                    0.0,
                    10.0
                ),
                wristStackControlPercent = json.optionalBoundedInt(
                    "wristStackControlPercent",
                    0,
                    100
                ),
                armSymmetryPercent = json.optionalBoundedInt("armSymmetryPercent", 0, 100),
                tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio",
                    0.0,
                    10.0
                ),
                returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
            // Fifteen fields are checked, matching the fifteen constructor arguments. Keep the two
            // lists in step when fields change.
            val hasAnyValue = metrics.workingSide != null ||
                metrics.minimumElbowAngleDegrees != null ||
                metrics.maxElbowExtensionDegrees != null ||
                metrics.depthControlPercent != null ||
                metrics.maxShoulderDropRatio != null ||
                metrics.maxShoulderPathAngleDegrees != null ||
                metrics.shoulderPathControlPercent != null ||
                metrics.maxTorsoAngleDegrees != null ||
                metrics.torsoControlPercent != null ||
                metrics.maxWristLateralOffsetRatio != null ||
                metrics.wristStackControlPercent != null ||
                metrics.armSymmetryPercent != null ||
                metrics.tempoControlPercent != null ||
                metrics.maxMovementSpeedRatio != null ||
                metrics.returnControlPercent != null
            // Null is returned when every one of the fifteen fields is null.
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

}
