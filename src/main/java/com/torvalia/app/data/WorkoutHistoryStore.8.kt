package com.torvalia.app.data

import com.torvalia.app.model.CalfRaiseQualityMetrics
import com.torvalia.app.model.CrunchQualityMetrics
import com.torvalia.app.model.GluteBridgeQualityMetrics
import com.torvalia.app.model.HipThrustQualityMetrics
import com.torvalia.app.model.PlankQualityMetrics
import com.torvalia.app.model.SitUpQualityMetrics
import com.torvalia.app.model.WorkoutHistoryEntry
import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts workout history entries to org.json objects and reads per-exercise quality metrics
 * back, dropping metrics that are malformed or empty.
 */
class WorkoutHistoryStore {
    /**
     * The key names written here are the stored format, so renaming one orphans values already on
     * disk. The day is stored by its stableId.
     */
    private fun encodeEntry(entry: WorkoutHistoryEntry): JSONObject {
        // Sets are written in list order, so a reader that walks the array gets them back in the
        // same order.
        return JSONObject()
            .put("id", entry.id)
            .put("day", entry.workoutDay.stableId)
            .put("startedAtEpochMs", entry.startedAtEpochMs)
            .put("completedAtEpochMs", entry.completedAtEpochMs)
            .put("durationMs", entry.durationMs)
            .put("cameraCountedReps", entry.totalCameraCountedReps)
            .put("isCompleted", entry.isCompleted)
            .put("trackingInterruptionCount", entry.trackingInterruptionCount)
            .put("formCueCount", entry.formCueCount)
            .put("sharing", encodeSharing(entry.sharing))
            .put("sets", JSONArray().also { sets ->
                entry.sets.forEach { sets.put(encodeSet(it)) }
            })
    }
    /**
     * Returns null instead of throwing. Any exception while building the metrics, from the bounded
     * readers or from the model itself, is caught by runCatching, so bad metrics cost only this
     * block and not the whole entry.
     */
    private fun decodeSitUpMetrics(json: JSONObject): SitUpQualityMetrics? = runCatching {
        // The working side is trimmed and upper-cased with Locale.ROOT so " left" or "Right" still
        // match. With a Turkish default locale, "right" would upper-case to a dotted İ and fail
        // the check. A missing key makes optString return an empty string, which fails the check
        // and gives null.
        SitUpQualityMetrics(
            workingSide = json.optString("workingSide").trim().uppercase(java.util.Locale.ROOT)
                .takeIf { it == "LEFT" || it == "RIGHT" },
            minimumTorsoHipKneeAngleDegrees = json.optionalBoundedDouble("minimumTorsoHipKneeAngleDegrees", 0.0, 180.0),
            kneePositionControlPercent = json.optionalBoundedInt("kneePositionControlPercent", 0, 100),
            torsoRangeControlPercent = json.optionalBoundedInt("torsoRangeControlPercent", 0, 100),
            neckPositionPercent = json.optionalBoundedInt("neckPositionPercent", 0, 100),
            maxNeckForwardRatio = json.optionalBoundedDouble("maxNeckForwardRatio", 0.0, 10.0),
            floorReturnPercent = json.optionalBoundedInt("floorReturnPercent", 0, 100),
            maxHipTravelRatio = json.optionalBoundedDouble("maxHipTravelRatio", 0.0, 10.0)
        )
    }.getOrNull()?.takeIf {
        // A metrics object whose fields are all null is treated as absent. An empty or
        // unrecognised JSON object therefore decodes to null rather than to a hollow instance.
        it.workingSide != null ||
            it.minimumTorsoHipKneeAngleDegrees != null ||
            it.kneePositionControlPercent != null ||
            it.torsoRangeControlPercent != null ||
            it.neckPositionPercent != null ||
            it.maxNeckForwardRatio != null ||
            it.floorReturnPercent != null ||
            it.maxHipTravelRatio != null
    }
    /**
     * Same pattern as the sit-up decoder: per-field bounds, exceptions mapped to null, and null
     * when nothing survives.
     */
    private fun decodeCrunchMetrics(json: JSONObject): CrunchQualityMetrics? = runCatching {
        // Percent fields are read within 0..100, angles within 0..180 degrees, and ratios within
        // 0..10.
        CrunchQualityMetrics(
            workingSide = json.optString("workingSide").trim().uppercase(java.util.Locale.ROOT)
                .takeIf { it == "LEFT" || it == "RIGHT" },
            minimumTorsoHipKneeAngleDegrees = json.optionalBoundedDouble("minimumTorsoHipKneeAngleDegrees", 0.0, 180.0),
            kneePositionControlPercent = json.optionalBoundedInt("kneePositionControlPercent", 0, 100),
            torsoRangeControlPercent = json.optionalBoundedInt("torsoRangeControlPercent", 0, 100),
            neckPositionPercent = json.optionalBoundedInt("neckPositionPercent", 0, 100),
            maxNeckForwardRatio = json.optionalBoundedDouble("maxNeckForwardRatio", 0.0, 10.0),
            hipStabilityPercent = json.optionalBoundedInt("hipStabilityPercent", 0, 100),
            maxHipTravelRatio = json.optionalBoundedDouble("maxHipTravelRatio", 0.0, 10.0),
            maxMovementSpeedRatio = json.optionalBoundedDouble("maxMovementSpeedRatio", 0.0, 10.0),
            tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
            floorReturnPercent = json.optionalBoundedInt("floorReturnPercent", 0, 100)
        )
    }.getOrNull()?.takeIf {
        // Every constructor field must appear in this check. A field added to the model but left
        // out here would be dropped whenever it is the only value present.
        it.workingSide != null ||
            it.minimumTorsoHipKneeAngleDegrees != null ||
            it.kneePositionControlPercent != null ||
            it.torsoRangeControlPercent != null ||
            it.neckPositionPercent != null ||
            it.maxNeckForwardRatio != null ||
            it.hipStabilityPercent != null ||
            it.maxHipTravelRatio != null ||
            it.maxMovementSpeedRatio != null ||
            it.tempoControlPercent != null ||
            it.floorReturnPercent != null
    }
    /**
     * Plank metrics follow the same rules: side, bounded fields, and null on failure or when every
     * field is null.
     */
    private fun decodePlankMetrics(json: JSONObject): PlankQualityMetrics? = runCatching {
        // Body-line and torso angles are limited to 0..180 degrees, and the hip, wrist and neck
        // ratios to 0..10.
        PlankQualityMetrics(
            workingSide = json.optString("workingSide").trim().uppercase(java.util.Locale.ROOT)
                .takeIf { it == "LEFT" || it == "RIGHT" },
            bodyLineControlPercent = json.optionalBoundedInt("bodyLineControlPercent", 0, 100),
            minimumBodyLineAngleDegrees = json.optionalBoundedDouble("minimumBodyLineAngleDegrees", 0.0, 180.0),
            hipStabilityPercent = json.optionalBoundedInt("hipStabilityPercent", 0, 100),
            maxHipTravelRatio = json.optionalBoundedDouble("maxHipTravelRatio", 0.0, 10.0),
            wristStackControlPercent = json.optionalBoundedInt("wristStackControlPercent", 0, 100),
            maxWristLateralOffsetRatio = json.optionalBoundedDouble("maxWristLateralOffsetRatio", 0.0, 10.0),
            neckPositionPercent = json.optionalBoundedInt("neckPositionPercent", 0, 100),
            maxNeckForwardRatio = json.optionalBoundedDouble("maxNeckForwardRatio", 0.0, 10.0),
            torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
            maxTorsoAngleDegrees = json.optionalBoundedDouble("maxTorsoAngleDegrees", 0.0, 180.0)
        )
    }.getOrNull()?.takeIf {
        // An all-null result is discarded so that an empty stored object reads as no plank
        // metrics.
        it.workingSide != null ||
            it.bodyLineControlPercent != null ||
            it.minimumBodyLineAngleDegrees != null ||
            it.hipStabilityPercent != null ||
            it.maxHipTravelRatio != null ||
            it.wristStackControlPercent != null ||
            it.maxWristLateralOffsetRatio != null ||
            it.neckPositionPercent != null ||
            it.maxNeckForwardRatio != null ||
            it.torsoControlPercent != null ||
            it.maxTorsoAngleDegrees != null
    }
    /**
     * Calf-raise metrics follow the same null-on-failure and null-when-empty rules.
     */
    private fun decodeCalfRaiseMetrics(json: JSONObject): CalfRaiseQualityMetrics? = runCatching {
        // Only the two heel-rise ratios accept negative values, within -10..10; other ratios
        // elsewhere start at 0. Angles stay within 0..180 degrees.
        CalfRaiseQualityMetrics(
            workingSide = json.optString("workingSide").trim().uppercase(java.util.Locale.ROOT)
                .takeIf { it == "LEFT" || it == "RIGHT" },
            heelRiseControlPercent = json.optionalBoundedInt("heelRiseControlPercent", 0, 100),
            maxHeelRiseRatio = json.optionalBoundedDouble("maxHeelRiseRatio", -10.0, 10.0),
            ankleRangeControlPercent = json.optionalBoundedInt("ankleRangeControlPercent", 0, 100),
            maxAnkleAngleDegrees = json.optionalBoundedDouble("maxAnkleAngleDegrees", 0.0, 180.0),
            kneeExtensionControlPercent = json.optionalBoundedInt("kneeExtensionControlPercent", 0, 100),
            minimumKneeAngleDegrees = json.optionalBoundedDouble("minimumKneeAngleDegrees", 0.0, 180.0),
            returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100),
            minimumReturnedHeelRiseRatio = json.optionalBoundedDouble("minimumReturnedHeelRiseRatio", -10.0, 10.0),
            torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
            maxTorsoLeanDegrees = json.optionalBoundedDouble("maxTorsoLeanDegrees", 0.0, 180.0)
        )
    }.getOrNull()?.takeIf {
        // Keep this list in step with the constructor arguments above.
        it.workingSide != null ||
            it.heelRiseControlPercent != null ||
            it.maxHeelRiseRatio != null ||
            it.ankleRangeControlPercent != null ||
            it.maxAnkleAngleDegrees != null ||
            it.kneeExtensionControlPercent != null ||
            it.minimumKneeAngleDegrees != null ||
            it.returnControlPercent != null ||
            it.minimumReturnedHeelRiseRatio != null ||
            it.torsoControlPercent != null ||
            it.maxTorsoLeanDegrees != null
    }
    /**
     * Glute-bridge metrics follow the same null-on-failure and null-when-empty rules.
     */
    private fun decodeGluteBridgeMetrics(json: JSONObject): GluteBridgeQualityMetrics? = runCatching {
        // The minimum and maximum knee angles are each bounded to 0..180 on their own. No ordering
        // between them is applied here.
        GluteBridgeQualityMetrics(
            workingSide = json.optString("workingSide").trim().uppercase(java.util.Locale.ROOT)
                .takeIf { it == "LEFT" || it == "RIGHT" },
            maxHipLiftRatio = json.optionalBoundedDouble("maxHipLiftRatio", 0.0, 10.0),
            hipLiftControlPercent = json.optionalBoundedInt("hipLiftControlPercent", 0, 100),
            maxHipAngleDegrees = json.optionalBoundedDouble("maxHipAngleDegrees", 0.0, 180.0),
            hipExtensionControlPercent = json.optionalBoundedInt("hipExtensionControlPercent", 0, 100),
            minimumKneeAngleDegrees = json.optionalBoundedDouble("minimumKneeAngleDegrees", 0.0, 180.0),
            maximumKneeAngleDegrees = json.optionalBoundedDouble("maximumKneeAngleDegrees", 0.0, 180.0),
            kneeAngleControlPercent = json.optionalBoundedInt("kneeAngleControlPercent", 0, 100),
            kneeTrackingPercent = json.optionalBoundedInt("kneeTrackingPercent", 0, 100),
            maxKneeToAnkleOffsetRatio = json.optionalBoundedDouble("maxKneeToAnkleOffsetRatio", 0.0, 10.0),
            returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100),
            minimumReturnedHipLiftRatio = json.optionalBoundedDouble("minimumReturnedHipLiftRatio", 0.0, 10.0)
        )
    }.getOrNull()?.takeIf {
        // Keep this list in step with the constructor arguments above.
        it.workingSide != null ||
            it.maxHipLiftRatio != null ||
            it.hipLiftControlPercent != null ||
            it.maxHipAngleDegrees != null ||
            it.hipExtensionControlPercent != null ||
            it.minimumKneeAngleDegrees != null ||
            it.maximumKneeAngleDegrees != null ||
            it.kneeAngleControlPercent != null ||
            it.kneeTrackingPercent != null ||
            it.maxKneeToAnkleOffsetRatio != null ||
            it.returnControlPercent != null ||
            it.minimumReturnedHipLiftRatio != null
    }
    /**
     * Hip-thrust metrics follow the same null-on-failure and null-when-empty rules.
     */
    private fun decodeHipThrustMetrics(json: JSONObject): HipThrustQualityMetrics? = runCatching {
        // This shares hip and knee keys with the glute-bridge decoder and adds lockout,
        // foot-pressure, torso and tempo fields. The ratios are bounded to 0..10 and the angles to
        // 0..180.
        HipThrustQualityMetrics(
            workingSide = json.optString("workingSide").trim().uppercase(java.util.Locale.ROOT)
                .takeIf { it == "LEFT" || it == "RIGHT" },
            maxHipLiftRatio = json.optionalBoundedDouble("maxHipLiftRatio", 0.0, 10.0),
            hipLiftControlPercent = json.optionalBoundedInt("hipLiftControlPercent", 0, 100),
            maxHipAngleDegrees = json.optionalBoundedDouble("maxHipAngleDegrees", 0.0, 180.0),
            lockoutControlPercent = json.optionalBoundedInt("lockoutControlPercent", 0, 100),
            minimumKneeAngleDegrees = json.optionalBoundedDouble("minimumKneeAngleDegrees", 0.0, 180.0),
            maximumKneeAngleDegrees = json.optionalBoundedDouble("maximumKneeAngleDegrees", 0.0, 180.0),
            kneeAngleControlPercent = json.optionalBoundedInt("kneeAngleControlPercent", 0, 100),
            maxKneeToAnkleOffsetRatio = json.optionalBoundedDouble("maxKneeToAnkleOffsetRatio", 0.0, 10.0),
            kneeTrackingPercent = json.optionalBoundedInt("kneeTrackingPercent", 0, 100),
            maxFootPressureOffsetRatio = json.optionalBoundedDouble("maxFootPressureOffsetRatio", 0.0, 10.0),
            footPressureControlPercent = json.optionalBoundedInt("footPressureControlPercent", 0, 100),
            maxTorsoAngleDegrees = json.optionalBoundedDouble("maxTorsoAngleDegrees", 0.0, 180.0),
            torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
            maxMovementSpeedRatio = json.optionalBoundedDouble("maxMovementSpeedRatio", 0.0, 10.0),
            tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
            minimumReturnedHipLiftRatio = json.optionalBoundedDouble("minimumReturnedHipLiftRatio", 0.0, 10.0),
            returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100)
        )
    }.getOrNull()?.takeIf {
        // Any field missing from this list would be lost when it is the only value stored.
        it.workingSide != null ||
            it.maxHipLiftRatio != null ||
            it.hipLiftControlPercent != null ||
            it.maxHipAngleDegrees != null ||
            it.lockoutControlPercent != null ||
            it.minimumKneeAngleDegrees != null ||
            it.maximumKneeAngleDegrees != null ||
            it.kneeAngleControlPercent != null ||
            it.maxKneeToAnkleOffsetRatio != null ||
            it.kneeTrackingPercent != null ||
            it.maxFootPressureOffsetRatio != null ||
            it.footPressureControlPercent != null ||
            it.maxTorsoAngleDegrees != null ||
            it.torsoControlPercent != null ||
            it.maxMovementSpeedRatio != null ||
            it.tempoControlPercent != null ||
            it.minimumReturnedHipLiftRatio != null ||
            it.returnControlPercent != null
    }
}
