package com.torvalia.app.data

import com.torvalia.app.model.BentOverRowQualityMetrics
import com.torvalia.app.model.DumbbellRowQualityMetrics
import com.torvalia.app.model.FacePullQualityMetrics
import com.torvalia.app.model.InclinePushUpQualityMetrics
import com.torvalia.app.model.PullUpQualityMetrics
import com.torvalia.app.model.PushUpQualityMetrics
import java.util.Locale
import org.json.JSONObject

// Quality metrics for each exercise type are decoded from a JSON object; a decoded result is kept
// only when at least one field is present.
class WorkoutHistoryStore {
    private companion object

    /**
     * Decodes one stored dumbbell row metrics object. The result is null when decoding throws or
     * no field survives. Angles are read with bounds 0..180 degrees, percentages with 0..100, and
     * ratios with 0..10. The exception is maxWristLiftRatio, whose bounds of -10..10 also admit
     * negative values.
     */
    private fun decodeDumbbellRowMetrics(json: JSONObject): DumbbellRowQualityMetrics? {
        // runCatching turns any exception from a field read or from the constructor into null. So
        // one failing field discards the whole object, and the caller never sees the exception.
        return runCatching {
            val workingSide = json.optString("workingSide").trim().uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }
            DumbbellRowQualityMetrics(
                workingSide = workingSide,
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees", 0.0, 180.0),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees", 0.0, 180.0),
                pullRangeControlPercent = json.optionalBoundedInt(
                    "pullRangeControlPercent", 0, 100),
                maxUpperArmTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxUpperArmTorsoAngleDegrees", 0.0, 180.0),
                maxElbowPathDeviationDegrees = json.optionalBoundedDouble(
                    "maxElbowPathDeviationDegrees", 0.0, 180.0),
                elbowPathControlPercent = json.optionalBoundedInt(
                    "elbowPathControlPercent", 0, 100),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees", 0.0, 180.0),
                torsoControlPercent = json.optionalBoundedInt(
                    "torsoControlPercent", 0, 100),
                maxWristLiftRatio = json.optionalBoundedDouble(
                    "maxWristLiftRatio", -10.0, 10.0),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble(
                    "maxWristLateralOffsetRatio", 0.0, 10.0),
                wristStackControlPercent = json.optionalBoundedInt(
                    "wristStackControlPercent", 0, 100),
                armSymmetryPercent = json.optionalBoundedInt(
                    "armSymmetryPercent", 0, 100),
                tempoControlPercent = json.optionalBoundedInt(
                    "tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio", 0.0, 10.0),
                returnControlPercent = json.optionalBoundedInt(
                    "returnControlPercent", 0, 100),
            )
        }.getOrNull()?.takeIf {
            // An object whose fields all came back null, such as an empty JSON object, is reported
            // as null rather than as empty metrics. A field added to DumbbellRowQualityMetrics
            // must also be added to this chain, or a record holding only that field is dropped.
            it.workingSide != null ||
                it.minimumElbowAngleDegrees != null ||
                it.maxElbowExtensionDegrees != null ||
                it.pullRangeControlPercent != null ||
                it.maxUpperArmTorsoAngleDegrees != null ||
                it.maxElbowPathDeviationDegrees != null ||
                it.elbowPathControlPercent != null ||
                it.maxTorsoAngleDegrees != null ||
                it.torsoControlPercent != null ||
                it.maxWristLiftRatio != null ||
                it.maxWristLateralOffsetRatio != null ||
                it.wristStackControlPercent != null ||
                it.armSymmetryPercent != null ||
                it.tempoControlPercent != null ||
                it.maxMovementSpeedRatio != null ||
                it.returnControlPercent != null
        }
    }

    /**
     * Decodes bent-over row metrics with the same rules as the dumbbell row decoder. Angles use
     * 0..180 and percentages use 0..100. Ratios use 0..10, except maxWristLiftRatio, which uses
     * -10..10.
     */
    private fun decodeBentOverRowMetrics(json: JSONObject): BentOverRowQualityMetrics? {
        return runCatching {
            // The side is normalised the same way in every decoder. For example, "left\n" becomes
            // "LEFT", and "both" becomes null.
            val workingSide = json.optString("workingSide").trim().uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }
            BentOverRowQualityMetrics(
                workingSide = workingSide,
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees", 0.0, 180.0),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees", 0.0, 180.0),
                pullRangeControlPercent = json.optionalBoundedInt(
                    "pullRangeControlPercent", 0, 100),
                minimumTorsoAngleDegrees = json.optionalBoundedDouble(
                    "minimumTorsoAngleDegrees", 0.0, 180.0),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees", 0.0, 180.0),
                hingeControlPercent = json.optionalBoundedInt(
                    "hingeControlPercent", 0, 100),
                minimumBackRoundingAngleDegrees = json.optionalBoundedDouble(
                    "minimumBackRoundingAngleDegrees", 0.0, 180.0),
                backNeutralityControlPercent = json.optionalBoundedInt(
                    "backNeutralityControlPercent", 0, 100),
                maxNeckForwardRatio = json.optionalBoundedDouble(
                    "maxNeckForwardRatio", 0.0, 10.0),
                neckControlPercent = json.optionalBoundedInt(
                    "neckControlPercent", 0, 100),
                maxElbowPathDeviationDegrees = json.optionalBoundedDouble(
                    "maxElbowPathDeviationDegrees", 0.0, 180.0),
                elbowPathControlPercent = json.optionalBoundedInt(
                    "elbowPathControlPercent", 0, 100),
                maxWristLiftRatio = json.optionalBoundedDouble(
                    "maxWristLiftRatio", -10.0, 10.0),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble(
                    "maxWristLateralOffsetRatio", 0.0, 10.0),
                wristPathControlPercent = json.optionalBoundedInt(
                    "wristPathControlPercent", 0, 100),
                maxHipTravelRatio = json.optionalBoundedDouble(
                    "maxHipTravelRatio", 0.0, 10.0),
                hipStabilityControlPercent = json.optionalBoundedInt(
                    "hipStabilityControlPercent", 0, 100),
                armSymmetryPercent = json.optionalBoundedInt(
                    "armSymmetryPercent", 0, 100),
                tempoControlPercent = json.optionalBoundedInt(
                    "tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio", 0.0, 10.0),
                returnControlPercent = json.optionalBoundedInt(
                    "returnControlPercent", 0, 100),
            )
        }.getOrNull()?.takeIf {
            // Every constructor field must appear here. A field left out of this chain is still
            // decoded, but it cannot by itself keep the object from being treated as absent.
            it.workingSide != null ||
                it.minimumElbowAngleDegrees != null ||
                it.maxElbowExtensionDegrees != null ||
                it.pullRangeControlPercent != null ||
                it.minimumTorsoAngleDegrees != null ||
                it.maxTorsoAngleDegrees != null ||
                it.hingeControlPercent != null ||
                it.minimumBackRoundingAngleDegrees != null ||
                it.backNeutralityControlPercent != null ||
                it.maxNeckForwardRatio != null ||
                it.neckControlPercent != null ||
                it.maxElbowPathDeviationDegrees != null ||
                it.elbowPathControlPercent != null ||
                it.maxWristLiftRatio != null ||
                it.maxWristLateralOffsetRatio != null ||
                it.wristPathControlPercent != null ||
                it.maxHipTravelRatio != null ||
                it.hipStabilityControlPercent != null ||
                it.armSymmetryPercent != null ||
                it.tempoControlPercent != null ||
                it.maxMovementSpeedRatio != null ||
                it.returnControlPercent != null
        }
    }

    /**
     * Decodes pull-up metrics. maxHeadOverHandsRatio is the only field read with a negative lower
     * bound (-10..10). The other ratios, including gripWidthRatio, use 0..10, angles use 0..180
     * and percentages use 0..100.
     */
    private fun decodePullUpMetrics(json: JSONObject): PullUpQualityMetrics? {
        return runCatching {
            val workingSide = json.optString("workingSide").trim().uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }
            PullUpQualityMetrics(
                workingSide = workingSide,
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees", 0.0, 180.0),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees", 0.0, 180.0),
                pullRangeControlPercent = json.optionalBoundedInt(
                    "pullRangeControlPercent", 0, 100),
                maxHeadOverHandsRatio = json.optionalBoundedDouble(
                    "maxHeadOverHandsRatio", -10.0, 10.0),
                topClearanceControlPercent = json.optionalBoundedInt(
                    "topClearanceControlPercent", 0, 100),
                maxBodyRiseRatio = json.optionalBoundedDouble(
                    "maxBodyRiseRatio", 0.0, 10.0),
                bodyRiseControlPercent = json.optionalBoundedInt(
                    "bodyRiseControlPercent", 0, 100),
                maxUpperArmTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxUpperArmTorsoAngleDegrees", 0.0, 180.0),
                maxElbowPathDeviationDegrees = json.optionalBoundedDouble(
                    "maxElbowPathDeviationDegrees", 0.0, 180.0),
                elbowPathControlPercent = json.optionalBoundedInt(
                    "elbowPathControlPercent", 0, 100),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees", 0.0, 180.0),
                torsoControlPercent = json.optionalBoundedInt(
                    "torsoControlPercent", 0, 100),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble(
                    "maxWristLateralOffsetRatio", 0.0, 10.0),
                wristPathControlPercent = json.optionalBoundedInt(
                    "wristPathControlPercent", 0, 100),
                gripWidthRatio = json.optionalBoundedDouble(
                    "gripWidthRatio", 0.0, 10.0),
                armSymmetryPercent = json.optionalBoundedInt(
                    "armSymmetryPercent", 0, 100),
                tempoControlPercent = json.optionalBoundedInt(
                    "tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio", 0.0, 10.0),
                returnControlPercent = json.optionalBoundedInt(
                    "returnControlPercent", 0, 100),
            )
        }.getOrNull()?.takeIf {
            // Returns null when no pull-up field was decoded. This chain must list the same fields
            // as the constructor call above.
            it.workingSide != null ||
                it.minimumElbowAngleDegrees != null ||
                it.maxElbowExtensionDegrees != null ||
                it.pullRangeControlPercent != null ||
                it.maxHeadOverHandsRatio != null ||
                it.topClearanceControlPercent != null ||
                it.maxBodyRiseRatio != null ||
                it.bodyRiseControlPercent != null ||
                it.maxUpperArmTorsoAngleDegrees != null ||
                it.maxElbowPathDeviationDegrees != null ||
                it.elbowPathControlPercent != null ||
                it.maxTorsoAngleDegrees != null ||
                it.torsoControlPercent != null ||
                it.maxWristLateralOffsetRatio != null ||
                it.wristPathControlPercent != null ||
                it.gripWidthRatio != null ||
                it.armSymmetryPercent != null ||
                it.tempoControlPercent != null ||
                it.maxMovementSpeedRatio != null ||
                it.returnControlPercent != null
        }
    }

    /**
     * Decodes face pull metrics. All of its ratios, including minimumFaceToWristDistanceRatio and
     * maxWristSeparationRatio, are read with bounds 0..10, so none accepts a negative lower bound.
     * Angles use 0..180 and percentages use 0..100.
     */
    private fun decodeFacePullMetrics(json: JSONObject): FacePullQualityMetrics? {
        return runCatching {
            val workingSide = json.optString("workingSide").trim().uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }
            FacePullQualityMetrics(
                workingSide = workingSide,
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees", 0.0, 180.0),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees", 0.0, 180.0),
                pullRangeControlPercent = json.optionalBoundedInt(
                    "pullRangeControlPercent", 0, 100),
                minimumFaceToWristDistanceRatio =
                    json.optionalBoundedDouble(
                        "minimumFaceToWristDistanceRatio", 0.0, 10.0),
                faceHeightControlPercent = json.optionalBoundedInt(
                    "faceHeightControlPercent", 0, 100),
                maxUpperArmTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxUpperArmTorsoAngleDegrees", 0.0, 180.0),
                maxElbowPathDeviationDegrees = json.optionalBoundedDouble(
                    "maxElbowPathDeviationDegrees", 0.0, 180.0),
                elbowPathControlPercent = json.optionalBoundedInt(
                    "elbowPathControlPercent", 0, 100),
                maxWristSeparationRatio = json.optionalBoundedDouble(
                    "maxWristSeparationRatio", 0.0, 10.0),
                shoulderRotationControlPercent = json.optionalBoundedInt(
                    "shoulderRotationControlPercent", 0, 100),
                maxTorsoAngleDegrees = json.optionalBoundedDouble(
                    "maxTorsoAngleDegrees", 0.0, 180.0),
                torsoControlPercent = json.optionalBoundedInt(
                    "torsoControlPercent", 0, 100),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble(
                    "maxWristLateralOffsetRatio", 0.0, 10.0),
                wristPathControlPercent = json.optionalBoundedInt(
                    "wristPathControlPercent", 0, 100),
                armSymmetryPercent = json.optionalBoundedInt(
                    "armSymmetryPercent", 0, 100),
                tempoControlPercent = json.optionalBoundedInt(
                    "tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble(
                    "maxMovementSpeedRatio", 0.0, 10.0),
                returnControlPercent = json.optionalBoundedInt(
                    "returnControlPercent", 0, 100),
            )
        }.getOrNull()?.takeIf {
            // An all-null face pull object is reported as null. Keep this chain in step with the
            // constructor arguments above.
            it.workingSide != null ||
                it.minimumElbowAngleDegrees != null ||
                it.maxElbowExtensionDegrees != null ||
                it.pullRangeControlPercent != null ||
                it.minimumFaceToWristDistanceRatio != null ||
                it.faceHeightControlPercent != null ||
                it.maxUpperArmTorsoAngleDegrees != null ||
                it.maxElbowPathDeviationDegrees != null ||
                it.elbowPathControlPercent != null ||
                it.maxWristSeparationRatio != null ||
                it.shoulderRotationControlPercent != null ||
                it.maxTorsoAngleDegrees != null ||
                it.torsoControlPercent != null ||
                it.maxWristLateralOffsetRatio != null ||
                it.wristPathControlPercent != null ||
                it.armSymmetryPercent != null ||
                it.tempoControlPercent != null ||
                it.maxMovementSpeedRatio != null ||
                it.returnControlPercent != null
        }
    }

    /**
     * Decodes push-up metrics, which carry far fewer fields than the rowing and pulling decoders.
     * maxWristLateralOffsetRatio uses 0..10, the angles use 0..180 and the percentages use 0..100.
     */
    private fun decodePushUpMetrics(json: JSONObject): PushUpQualityMetrics? {
        return runCatching {
            val workingSide = json.optString("workingSide").trim().uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }
            PushUpQualityMetrics(
                workingSide = workingSide,
                minimumElbowAngleDegrees = json.optionalBoundedDouble(
                    "minimumElbowAngleDegrees", 0.0, 180.0),
                maxElbowExtensionDegrees = json.optionalBoundedDouble(
                    "maxElbowExtensionDegrees", 0.0, 180.0),
                bodyLineControlPercent = json.optionalBoundedInt(
                    "bodyLineControlPercent", 0, 100),
                torsoControlPercent = json.optionalBoundedInt(
                    "torsoControlPercent", 0, 100),
                wristStackControlPercent = json.optionalBoundedInt(
                    "wristStackControlPercent", 0, 100),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble(
                    "maxWristLateralOffsetRatio", 0.0, 10.0),
            )
        }.getOrNull()?.takeIf {
            // Null when none of the seven push-up fields, including workingSide, was decoded.
            it.workingSide != null ||
                it.minimumElbowAngleDegrees != null ||
                it.maxElbowExtensionDegrees != null ||
                it.bodyLineControlPercent != null ||
                it.torsoControlPercent != null ||
                it.wristStackControlPercent != null ||
                it.maxWristLateralOffsetRatio != null
        }
    }

    /**
     * Decodes incline push-up metrics. wristSupportHeightRatio is read with bounds -10..10, so
     * negative values fall inside its range. supportHeightControlPercent uses 0..100.
     */
    private fun decodeInclinePushUpMetrics(json: JSONObject): InclinePushUpQualityMetrics? {
        return runCatching {
            val workingSide = json.optString("workingSide").trim().uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }
            InclinePushUpQualityMetrics(
                workingSide = workingSide,
                wristSupportHeightRatio = json.optionalBoundedDouble(
                    "wristSupportHeightRatio", -10.0, 10.0),
                supportHeightControlPercent = json.optionalBoundedInt(
                    "supportHeightControlPercent", 0, 100),
            )
        }.getOrNull()?.takeIf {
            // A recognised workingSide alone is enough to keep the result. So
            // {"workingSide":"right"} yields metrics whose only non-null field is the side.
            it.workingSide != null || it.wristSupportHeightRatio != null || it.supportHeightControlPercent != null
        }
    }

}
