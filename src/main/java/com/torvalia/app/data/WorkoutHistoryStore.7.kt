package com.torvalia.app.data

import com.torvalia.app.model.BicepCurlQualityMetrics
import com.torvalia.app.model.FrontRaiseQualityMetrics
import com.torvalia.app.model.HammerCurlQualityMetrics
import com.torvalia.app.model.HighKneesQualityMetrics
import com.torvalia.app.model.JumpingJackQualityMetrics
import com.torvalia.app.model.LateralRaiseQualityMetrics
import com.torvalia.app.model.MountainClimberQualityMetrics
import com.torvalia.app.model.ShoulderPressQualityMetrics
import org.json.JSONObject

/**
 * Decodes the optional per-exercise quality-metrics blocks from stored JSON. Each decoder turns
 * unusable input into null instead of throwing, so a damaged block never stops the rest of a
 * record from loading.
 */
class WorkoutHistoryStore {
    private companion object

    /**
     * Returns null when decoding throws or when every field comes back null, so callers never see
     * an all-null metrics object. A new field must also be added to the non-null check at the end.
     * If it is left out, a block holding only that field decodes to null.
     */
    private fun decodeShoulderPressMetrics(json: JSONObject): ShoulderPressQualityMetrics? {
        // runCatching covers the whole constructor call. An exception from any bounded reader or
        // from the metrics constructor drops the entire block to null, not only the failing field.
        return runCatching {
            // Percent fields are read within 0..100 and angles within 0..180 degrees. The wrist
            // lift ratio may be negative, so its range is -10..10, while the lateral offset is
            // 0..10.
            ShoulderPressQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // The side is trimmed and uppercased before the check, so " left " is kept as
                    // "LEFT". Any other text, such as "BOTH", leaves workingSide null while the
                    // other fields still decode.
                    it in setOf("LEFT", "RIGHT")
                },
                maxWristLiftRatio = json.optionalBoundedDouble("maxWristLiftRatio", -10.0, 10.0),
                maxElbowExtensionDegrees = json.optionalBoundedDouble("maxElbowExtensionDegrees", 0.0, 180.0),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                wristStackControlPercent = json.optionalBoundedInt("wristStackControlPercent", 0, 100),
                armSymmetryPercent = json.optionalBoundedInt("armSymmetryPercent", 0, 100),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble("maxWristLateralOffsetRatio", 0.0, 10.0)
            )
        }.getOrNull()?.takeIf { metrics ->
            metrics.workingSide != null ||
                metrics.maxWristLiftRatio != null ||
                metrics.maxElbowExtensionDegrees != null ||
                metrics.torsoControlPercent != null ||
                metrics.wristStackControlPercent != null ||
                metrics.armSymmetryPercent != null ||
                metrics.maxWristLateralOffsetRatio != null
        }
    }

    /**
     * Returns null when decoding throws or every field is null. Any field added to the constructor
     * must also join the non-null check below.
     */
    private fun decodeBicepCurlMetrics(json: JSONObject): BicepCurlQualityMetrics? {
        return runCatching {
            // Flexion, extension and drift are angles read within 0..180. The control percents are
            // read within 0..100.
            BicepCurlQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // The side is trimmed and uppercased first, so only LEFT or RIGHT survive and
                    // BILATERAL becomes null.
                    it in setOf("LEFT", "RIGHT")
                },
                minimumElbowFlexionDegrees = json.optionalBoundedDouble("minimumElbowFlexionDegrees", 0.0, 180.0),
                maxElbowExtensionDegrees = json.optionalBoundedDouble("maxElbowExtensionDegrees", 0.0, 180.0),
                elbowPathControlPercent = json.optionalBoundedInt("elbowPathControlPercent", 0, 100),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                armSymmetryPercent = json.optionalBoundedInt("armSymmetryPercent", 0, 100),
                maxElbowDriftDegrees = json.optionalBoundedDouble("maxElbowDriftDegrees", 0.0, 180.0)
            )
        }.getOrNull()?.takeIf { metrics ->
            metrics.workingSide != null ||
                metrics.minimumElbowFlexionDegrees != null ||
                metrics.maxElbowExtensionDegrees != null ||
                metrics.elbowPathControlPercent != null ||
                metrics.torsoControlPercent != null ||
                metrics.armSymmetryPercent != null ||
                metrics.maxElbowDriftDegrees != null
        }
    }

    /**
     * Same contract as the other decoders. Here the non-null check is a listOf over every field. A
     * field missing from that list would not count toward keeping the block.
     */
    private fun decodeHammerCurlMetrics(json: JSONObject): HammerCurlQualityMetrics? {
        // Any exception while building turns the whole hammer-curl block into null.
        return runCatching {
            HammerCurlQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // Only LEFT and RIGHT are accepted after trimming and uppercasing. Unlike the
                    // front raise, BILATERAL is dropped here.
                    it in setOf("LEFT", "RIGHT")
                },
                minimumElbowFlexionDegrees = json.optionalBoundedDouble("minimumElbowFlexionDegrees", 0.0, 180.0),
                maxElbowExtensionDegrees = json.optionalBoundedDouble("maxElbowExtensionDegrees", 0.0, 180.0),
                curlRangeControlPercent = json.optionalBoundedInt("curlRangeControlPercent", 0, 100),
                maxElbowDriftDegrees = json.optionalBoundedDouble("maxElbowDriftDegrees", 0.0, 180.0),
                elbowPathControlPercent = json.optionalBoundedInt("elbowPathControlPercent", 0, 100),
                maxTorsoLeanDegrees = json.optionalBoundedDouble("maxTorsoLeanDegrees", 0.0, 180.0),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble("maxWristLateralOffsetRatio", 0.0, 10.0),
                wristPathControlPercent = json.optionalBoundedInt("wristPathControlPercent", 0, 100),
                gripNeutralityProxyPercent = json.optionalBoundedInt("gripNeutralityProxyPercent", 0, 100),
                armSymmetryPercent = json.optionalBoundedInt("armSymmetryPercent", 0, 100),
                tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble("maxMovementSpeedRatio", 0.0, 10.0),
                returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
        }.getOrNull()?.takeIf { metrics ->
            listOf(
                metrics.workingSide,
                metrics.minimumElbowFlexionDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.curlRangeControlPercent,
                metrics.maxElbowDriftDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxTorsoLeanDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristPathControlPercent,
                metrics.gripNeutralityProxyPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent
            ).any { it != null }
        }
    }

    /**
     * This block has no workingSide. It survives only if at least one numeric field decodes, and
     * returns null when all are absent or the build throws.
     */
    private fun decodeLateralRaiseMetrics(json: JSONObject): LateralRaiseQualityMetrics? {
        return runCatching {
            // Elevation and elbow angles are read within 0..180 degrees and percents within
            // 0..100. Wrist lift ratios allow -10..10.
            LateralRaiseQualityMetrics(
                maxArmElevationDegrees = json.optionalBoundedDouble("maxArmElevationDegrees", 0.0, 180.0),
                minimumArmElevationAtTopDegrees = json.optionalBoundedDouble(
                    "minimumArmElevationAtTopDegrees",
                    0.0,
                    180.0
                ),
                maxWristLiftRatio = json.optionalBoundedDouble("maxWristLiftRatio", -10.0, 10.0),
                minimumWristLiftAtTopRatio = json.optionalBoundedDouble(
                    "minimumWristLiftAtTopRatio",
                    -10.0,
                    10.0
                ),
                minimumElbowAngleDegrees = json.optionalBoundedDouble("minimumElbowAngleDegrees", 0.0, 180.0),
                shoulderHeightControlPercent = json.optionalBoundedInt("shoulderHeightControlPercent", 0, 100),
                elbowControlPercent = json.optionalBoundedInt("elbowControlPercent", 0, 100),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                armSymmetryPercent = json.optionalBoundedInt("armSymmetryPercent", 0, 100),
                maxArmElevationDifferenceDegrees = json.optionalBoundedDouble(
                    "maxArmElevationDifferenceDegrees",
                    0.0,
                    180.0
                )
            )
        }.getOrNull()?.takeIf { metrics ->
            metrics.maxArmElevationDegrees != null ||
                metrics.minimumArmElevationAtTopDegrees != null ||
                metrics.maxWristLiftRatio != null ||
                metrics.minimumWristLiftAtTopRatio != null ||
                metrics.minimumElbowAngleDegrees != null ||
                metrics.shoulderHeightControlPercent != null ||
                metrics.elbowControlPercent != null ||
                metrics.torsoControlPercent != null ||
                metrics.armSymmetryPercent != null ||
                metrics.maxArmElevationDifferenceDegrees != null
        }
    }

    /**
     * The same null rules apply. The block is kept only if at least one field in the listOf is
     * non-null, so every new field must be listed there too.
     */
    private fun decodeFrontRaiseMetrics(json: JSONObject): FrontRaiseQualityMetrics? {
        return runCatching {
            // Both wrist lift ratios use -10..10 because they may be negative. The lateral offset
            // and speed ratios use 0..10.
            FrontRaiseQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // Unlike the curl and shoulder-press decoders, BILATERAL is an accepted side
                    // here. It is checked after trimming and uppercasing, so "bilateral" is kept
                    // as well.
                    it in setOf("LEFT", "RIGHT", "BILATERAL")
                },
                maxWristLiftRatio = json.optionalBoundedDouble("maxWristLiftRatio", -10.0, 10.0),
                minimumWristLiftAtTopRatio = json.optionalBoundedDouble(
                    "minimumWristLiftAtTopRatio",
                    -10.0,
                    10.0
                ),
                shoulderHeightControlPercent = json.optionalBoundedInt("shoulderHeightControlPercent", 0, 100),
                minimumElbowAngleDegrees = json.optionalBoundedDouble("minimumElbowAngleDegrees", 0.0, 180.0),
                elbowControlPercent = json.optionalBoundedInt("elbowControlPercent", 0, 100),
                maxTorsoAngleDegrees = json.optionalBoundedDouble("maxTorsoAngleDegrees", 0.0, 180.0),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxWristLateralOffsetRatio = json.optionalBoundedDouble("maxWristLateralOffsetRatio", 0.0, 10.0),
                wristPathControlPercent = json.optionalBoundedInt("wristPathControlPercent", 0, 100),
                armSymmetryPercent = json.optionalBoundedInt("armSymmetryPercent", 0, 100),
                maxMovementSpeedRatio = json.optionalBoundedDouble("maxMovementSpeedRatio", 0.0, 10.0),
                tempoControlPercent = json.optionalBoundedInt("tempoControlPercent", 0, 100),
                returnControlPercent = json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
        }.getOrNull()?.takeIf { metrics ->
            listOf(
                metrics.workingSide,
                metrics.maxWristLiftRatio,
                metrics.minimumWristLiftAtTopRatio,
                metrics.shoulderHeightControlPercent,
                metrics.minimumElbowAngleDegrees,
                metrics.elbowControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristPathControlPercent,
                metrics.armSymmetryPercent,
                metrics.maxMovementSpeedRatio,
                metrics.tempoControlPercent,
                metrics.returnControlPercent
            ).any { it != null }
        }
    }

    /**
     * Like the lateral raise, this has no side field. The block is kept only if at least one of
     * the nine fields below decodes.
     */
    private fun decodeJumpingJackMetrics(json: JSONObject): JumpingJackQualityMetrics? {
        return runCatching {
            // Arm lift ratios may be negative and use -10..10. Ankle spread and hip travel use
            // 0..10.
            JumpingJackQualityMetrics(
                minimumArmLiftAtOpenRatio = json.optionalBoundedDouble(
                    "minimumArmLiftAtOpenRatio",
                    -10.0,
                    10.0
                ),
                maxArmLiftRatio = json.optionalBoundedDouble("maxArmLiftRatio", -10.0, 10.0),
                maxAnkleSpreadRatio = json.optionalBoundedDouble("maxAnkleSpreadRatio", 0.0, 10.0),
                armOpenControlPercent = json.optionalBoundedInt("armOpenControlPercent", 0, 100),
                footOpenControlPercent = json.optionalBoundedInt("footOpenControlPercent", 0, 100),
                armFootSynchronizationPercent = json.optionalBoundedInt(
                    "armFootSynchronizationPercent",
                    0,
                    100
                ),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxTorsoLeanDegrees = json.optionalBoundedDouble("maxTorsoLeanDegrees", 0.0, 180.0),
                maxHipTravelRatio = json.optionalBoundedDouble("maxHipTravelRatio", 0.0, 10.0)
            )
        }.getOrNull()?.takeIf { metrics ->
            metrics.minimumArmLiftAtOpenRatio != null ||
                metrics.maxArmLiftRatio != null ||
                metrics.maxAnkleSpreadRatio != null ||
                metrics.armOpenControlPercent != null ||
                metrics.footOpenControlPercent != null ||
                metrics.armFootSynchronizationPercent != null ||
                metrics.torsoControlPercent != null ||
                metrics.maxTorsoLeanDegrees != null ||
                metrics.maxHipTravelRatio != null
        }
    }

    /**
     * Same null rules as the other decoders. A block whose fields are all absent or out of use
     * decodes to null.
     */
    private fun decodeHighKneesMetrics(json: JSONObject): HighKneesQualityMetrics? {
        return runCatching {
            // All knee-drive and offset ratios use 0..10, with no negative values. Torso lean is
            // an angle in 0..180.
            HighKneesQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // The equality checks match the set test used elsewhere. Only LEFT or RIGHT
                    // survive after trimming and uppercasing.
                    it == "LEFT" || it == "RIGHT"
                },
                maxKneeDriveRatio = json.optionalBoundedDouble("maxKneeDriveRatio", 0.0, 10.0),
                minimumRaisedKneeDriveRatio = json.optionalBoundedDouble(
                    "minimumRaisedKneeDriveRatio",
                    0.0,
                    10.0
                ),
                maxOppositeKneeDriveRatio = json.optionalBoundedDouble(
                    "maxOppositeKneeDriveRatio",
                    0.0,
                    10.0
                ),
                kneeHeightControlPercent = json.optionalBoundedInt("kneeHeightControlPercent", 0, 100),
                singleKneeControlPercent = json.optionalBoundedInt("singleKneeControlPercent", 0, 100),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxTorsoLeanDegrees = json.optionalBoundedDouble("maxTorsoLeanDegrees", 0.0, 180.0),
                kneePathControlPercent = json.optionalBoundedInt("kneePathControlPercent", 0, 100),
                maxKneeToAnkleOffsetRatio = json.optionalBoundedDouble(
                    "maxKneeToAnkleOffsetRatio",
                    0.0,
                    10.0
                ),
                maxHipTravelRatio = json.optionalBoundedDouble("maxHipTravelRatio", 0.0, 10.0)
            )
        }.getOrNull()?.takeIf { metrics ->
            metrics.workingSide != null ||
                metrics.maxKneeDriveRatio != null ||
                metrics.minimumRaisedKneeDriveRatio != null ||
                metrics.maxOppositeKneeDriveRatio != null ||
                metrics.kneeHeightControlPercent != null ||
                metrics.singleKneeControlPercent != null ||
                metrics.torsoControlPercent != null ||
                metrics.maxTorsoLeanDegrees != null ||
                metrics.kneePathControlPercent != null ||
                metrics.maxKneeToAnkleOffsetRatio != null ||
                metrics.maxHipTravelRatio != null
        }
    }

    /**
     * Shares the knee-drive fields with high knees and adds body-line and hip-stability fields.
     * All twelve fields must stay in the non-null check for a block to be kept.
     */
    private fun decodeMountainClimberMetrics(json: JSONObject): MountainClimberQualityMetrics? {
        return runCatching {
            MountainClimberQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // Only LEFT or RIGHT are kept after trimming and uppercasing. Anything else
                    // leaves workingSide null.
                    it == "LEFT" || it == "RIGHT"
                },
                maxKneeDriveRatio = json.optionalBoundedDouble("maxKneeDriveRatio", 0.0, 10.0),
                minimumRaisedKneeDriveRatio = json.optionalBoundedDouble(
                    "minimumRaisedKneeDriveRatio",
                    0.0,
                    10.0
                ),
                maxOppositeKneeDriveRatio = json.optionalBoundedDouble(
                    "maxOppositeKneeDriveRatio",
                    0.0,
                    10.0
                ),
                kneeHeightControlPercent = json.optionalBoundedInt("kneeHeightControlPercent", 0, 100),
                singleKneeControlPercent = json.optionalBoundedInt("singleKneeControlPercent", 0, 100),
                bodyLineControlPercent = json.optionalBoundedInt("bodyLineControlPercent", 0, 100),
                minimumBodyLineAngleDegrees = json.optionalBoundedDouble(
                    "minimumBodyLineAngleDegrees",
                    0.0,
                    180.0
                ),
                torsoControlPercent = json.optionalBoundedInt("torsoControlPercent", 0, 100),
                maxTorsoAngleDegrees = json.optionalBoundedDouble("maxTorsoAngleDegrees", 0.0, 180.0),
                hipStabilityPercent = json.optionalBoundedInt("hipStabilityPercent", 0, 100),
                maxHipTravelRatio = json.optionalBoundedDouble("maxHipTravelRatio", 0.0, 10.0)
            )
        }.getOrNull()?.takeIf { metrics ->
            metrics.workingSide != null ||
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
        }
    }
}
