package com.torvalia.app.data

import com.torvalia.app.model.ChestPressQualityMetrics
import com.torvalia.app.model.DeadliftQualityMetrics
import com.torvalia.app.model.GoodMorningQualityMetrics
import com.torvalia.app.model.ReverseLungeQualityMetrics
import com.torvalia.app.model.RomanianDeadliftQualityMetrics
import com.torvalia.app.model.StepUpQualityMetrics
import java.util.Locale
import org.json.JSONObject

// Decoders that read saved JSON into the quality-metrics models for each exercise, keeping a
// decoded result only when at least one of its values is present.
class WorkoutHistoryStore {

    private companion object

    /**
     * Every decoder passes the readers bounds that follow one pattern: angles in degrees 0 to 180,
     * ratios 0 to 10, percents 0 to 100.
     */
    private fun decodeGoodMorningMetrics(json: JSONObject): GoodMorningQualityMetrics? {
        // Any exception while reading a field or building the model turns the whole record into
        // null, not just the failing field. One bad value therefore hides every other value for
        // this exercise.
        val metrics = runCatching {
            GoodMorningQualityMetrics(
                json.optionalBoundedDouble("hingeFlexionDegrees", 0.0, 180.0),
                json.optionalBoundedDouble("maxTorsoLeanDegrees", 0.0, 180.0),
                json.optionalBoundedInt("spineNeutralityPercent", 0, 100),
                json.optionalBoundedInt("neckPositionPercent", 0, 100),
                json.optionalBoundedInt("kneeControlPercent", 0, 100),
                json.optionalBoundedDouble("maxHipShiftRatio", 0.0, 10.0),
                json.optionalBoundedDouble("maxWeightPathOffsetRatio", 0.0, 10.0)
            )
        }.getOrNull() ?: return null

        // Returns null when every field is null, so a JSON object with none of the expected values
        // does not produce an all-empty metrics object.
        return metrics.takeIf {
            it.hingeFlexionDegrees != null || it.maxTorsoLeanDegrees != null ||
                it.spineNeutralityPercent != null || it.neckPositionPercent != null ||
                it.kneeControlPercent != null || it.maxHipShiftRatio != null ||
                it.maxWeightPathOffsetRatio != null
        }
    }

    private fun decodeDeadliftMetrics(json: JSONObject): DeadliftQualityMetrics? {
        val metrics = runCatching {
            // Only the known side values are kept; anything else is treated as absent.
            val workingSide = json.optString("workingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT", "BILATERAL") }

            // Arguments are positional and many share a type, so their order must match the
            // DeadliftQualityMetrics constructor exactly. Two swapped Double or Int values would
            // still compile.
            DeadliftQualityMetrics(
                workingSide,
                json.optionalBoundedDouble("maxHingeFlexionDegrees", 0.0, 180.0),
                json.optionalBoundedDouble("maxHipDropRatio", 0.0, 10.0),
                json.optionalBoundedInt("rangeControlPercent", 0, 100),
                json.optionalBoundedDouble("minimumBackRoundingAngleDegrees", 0.0, 180.0),
                json.optionalBoundedInt("spineNeutralityPercent", 0, 100),
                json.optionalBoundedDouble("maxNeckForwardRatio", 0.0, 10.0),
                json.optionalBoundedInt("neckPositionPercent", 0, 100),
                json.optionalBoundedDouble("maxKneeToToeOffsetRatio", 0.0, 10.0),
                json.optionalBoundedInt("kneePathControlPercent", 0, 100),
                json.optionalBoundedDouble("maxWeightPathOffsetRatio", 0.0, 10.0),
                json.optionalBoundedInt("barPathControlPercent", 0, 100),
                json.optionalBoundedDouble("maxHipShoulderRiseRatio", 0.0, 10.0),
                json.optionalBoundedInt("hipShoulderSynchronizationPercent", 0, 100),
                json.optionalBoundedDouble("maxShoulderOverBarRatio", 0.0, 10.0),
                json.optionalBoundedInt("shoulderOverBarControlPercent", 0, 100),
                json.optionalBoundedDouble("gripWidthRatio", 0.0, 10.0),
                json.optionalBoundedDouble("stanceWidthRatio", 0.0, 10.0),
                json.optionalBoundedInt("gripStanceControlPercent", 0, 100),
                json.optionalBoundedDouble("maxFootPressureOffsetRatio", 0.0, 10.0),
                json.optionalBoundedInt("footPressureControlPercent", 0, 100),
                json.optionalBoundedDouble("maxLockoutHyperextensionDegrees", 0.0, 180.0),
                json.optionalBoundedInt("lockoutControlPercent", 0, 100),
                json.optionalBoundedDouble("maxHipLevelDifferenceRatio", 0.0, 10.0),
                json.optionalBoundedInt("symmetryPercent", 0, 100),
                json.optionalBoundedDouble("maxMovementSpeedRatio", 0.0, 10.0),
                json.optionalBoundedInt("tempoControlPercent", 0, 100),
                json.optionalBoundedDouble("minimumReturnedHipDropRatio", 0.0, 10.0),
                json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
        }.getOrNull() ?: return null

        return metrics.takeIf {
            // This list must name every field of the model. A field left out here would not keep a
            // record in which it is the only value present.
            listOf(
                it.workingSide,
                it.maxHingeFlexionDegrees,
                it.maxHipDropRatio,
                it.rangeControlPercent,
                it.minimumBackRoundingAngleDegrees,
                it.spineNeutralityPercent,
                it.maxNeckForwardRatio,
                it.neckPositionPercent,
                it.maxKneeToToeOffsetRatio,
                it.kneePathControlPercent,
                it.maxWeightPathOffsetRatio,
                it.barPathControlPercent,
                it.maxHipShoulderRiseRatio,
                it.hipShoulderSynchronizationPercent,
                it.maxShoulderOverBarRatio,
                it.shoulderOverBarControlPercent,
                it.gripWidthRatio,
                it.stanceWidthRatio,
                it.gripStanceControlPercent,
                it.maxFootPressureOffsetRatio,
                it.footPressureControlPercent,
                it.maxLockoutHyperextensionDegrees,
                it.lockoutControlPercent,
                it.maxHipLevelDifferenceRatio,
                it.symmetryPercent,
                it.maxMovementSpeedRatio,
                it.tempoControlPercent,
                it.minimumReturnedHipDropRatio,
                it.returnControlPercent
            ).any { value -> value != null }
        }
    }

    private fun decodeRomanianDeadliftMetrics(json: JSONObject): RomanianDeadliftQualityMetrics? {
        // As in the deadlift decoder, a failure while parsing the side or any field discards the
        // entire record.
        val metrics = runCatching {
            // Only the known side values are kept; anything else is treated as absent.
            val workingSide = json.optString("workingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT", "BILATERAL") }

            // Positional arguments must follow the RomanianDeadliftQualityMetrics constructor.
            // This set differs from the deadlift one: it has no hip-drop ratio, and it adds
            // knee-to-hip, hip-centering and angle-difference fields. The deadlift call cannot be
            // copied over unchanged.
            RomanianDeadliftQualityMetrics(
                workingSide,
                json.optionalBoundedDouble("maxHingeFlexionDegrees", 0.0, 180.0),
                json.optionalBoundedInt("rangeControlPercent", 0, 100),
                json.optionalBoundedDouble("minimumBackRoundingAngleDegrees", 0.0, 180.0),
                json.optionalBoundedInt("spineNeutralityPercent", 0, 100),
                json.optionalBoundedDouble("maxNeckForwardRatio", 0.0, 10.0),
                json.optionalBoundedInt("neckPositionPercent", 0, 100),
                json.optionalBoundedDouble("maxKneeToHipMovementRatio", 0.0, 10.0),
                json.optionalBoundedInt("kneeControlPercent", 0, 100),
                json.optionalBoundedDouble("maxHipShiftRatio", 0.0, 10.0),
                json.optionalBoundedInt("hipCenteringPercent", 0, 100),
                json.optionalBoundedDouble("maxWeightPathOffsetRatio", 0.0, 10.0),
                json.optionalBoundedInt("weightPathControlPercent", 0, 100),
                json.optionalBoundedDouble("maxFootPressureOffsetRatio", 0.0, 10.0),
                json.optionalBoundedInt("footPressureControlPercent", 0, 100),
                json.optionalBoundedDouble("maxHipAngleDifferenceDegrees", 0.0, 180.0),
                json.optionalBoundedDouble("maxKneeAngleDifferenceDegrees", 0.0, 180.0),
                json.optionalBoundedDouble("maxHipLevelDifferenceRatio", 0.0, 10.0),
                json.optionalBoundedInt("symmetryPercent", 0, 100),
                json.optionalBoundedDouble("maxMovementSpeedRatio", 0.0, 10.0),
                json.optionalBoundedInt("tempoControlPercent", 0, 100),
                json.optionalBoundedDouble("minimumReturnedHingeFlexionDegrees", 0.0, 180.0),
                json.optionalBoundedInt("returnControlPercent", 0, 100)
            )
        }.getOrNull() ?: return null

        return metrics.takeIf {
            // Must list every field of the model, so that a record holding only one of them is
            // still kept.
            listOf(
                it.workingSide,
                it.maxHingeFlexionDegrees,
                it.rangeControlPercent,
                it.minimumBackRoundingAngleDegrees,
                it.spineNeutralityPercent,
                it.maxNeckForwardRatio,
                it.neckPositionPercent,
                it.maxKneeToHipMovementRatio,
                it.kneeControlPercent,
                it.maxHipShiftRatio,
                it.hipCenteringPercent,
                it.maxWeightPathOffsetRatio,
                it.weightPathControlPercent,
                it.maxFootPressureOffsetRatio,
                it.footPressureControlPercent,
                it.maxHipAngleDifferenceDegrees,
                it.maxKneeAngleDifferenceDegrees,
                it.maxHipLevelDifferenceRatio,
                it.symmetryPercent,
                it.maxMovementSpeedRatio,
                it.tempoControlPercent,
                it.minimumReturnedHingeFlexionDegrees,
                it.returnControlPercent
            ).any { value -> value != null }
        }
    }

    private fun decodeReverseLungeMetrics(json: JSONObject): ReverseLungeQualityMetrics? {
        val metrics = runCatching {
            // Trimming and upper-casing with Locale.ROOT lets " left " match LEFT. It also keeps
            // the match independent of the device locale; a Turkish locale, for example, maps a
            // lowercase i to a dotted capital. Any value outside LEFT and RIGHT becomes null.
            val leadingSide = json.optString("leadingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }

            // Constructor arguments are positional; keep this order in line with
            // ReverseLungeQualityMetrics, where several Double and Int fields sit next to each
            // other.
            ReverseLungeQualityMetrics(
                leadingSide,
                json.optionalBoundedDouble("leadKneeFlexionDegrees", 0.0, 180.0),
                json.optionalBoundedDouble("rearKneeFlexionDegrees", 0.0, 180.0),
                json.optionalBoundedInt("leadKneeTrackingPercent", 0, 100),
                json.optionalBoundedInt("rearKneeControlPercent", 0, 100),
                json.optionalBoundedInt("hipLevelPercent", 0, 100),
                json.optionalBoundedInt("torsoControlPercent", 0, 100),
                json.optionalBoundedDouble("stanceLengthRatio", 0.0, 10.0),
                json.optionalBoundedInt("frontFootStabilityPercent", 0, 100)
            )
        }.getOrNull() ?: return null

        return metrics.takeIf {
            // A recognised leading side on its own is enough to keep the record, even when every
            // measurement is absent.
            it.leadingSide != null || it.leadKneeFlexionDegrees != null ||
                it.rearKneeFlexionDegrees != null || it.leadKneeTrackingPercent != null ||
                it.rearKneeControlPercent != null || it.hipLevelPercent != null ||
                it.torsoControlPercent != null || it.stanceLengthRatio != null ||
                it.frontFootStabilityPercent != null
        }
    }

    private fun decodeStepUpMetrics(json: JSONObject): StepUpQualityMetrics? {
        val metrics = runCatching {
            // Only LEFT and RIGHT are accepted here, so a saved BILATERAL decodes to a null side
            // for step-ups, unlike in the deadlift decoders.
            val workingSide = json.optString("workingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }

            // Positional arguments; the order must match StepUpQualityMetrics, since swapping the
            // two ratios or any two percents would still compile.
            StepUpQualityMetrics(
                workingSide,
                json.optionalBoundedDouble("maxKneeDriveRatio", 0.0, 10.0),
                json.optionalBoundedDouble("maxHipRiseRatio", 0.0, 10.0),
                json.optionalBoundedInt("kneeTrackingPercent", 0, 100),
                json.optionalBoundedInt("torsoControlPercent", 0, 100),
                json.optionalBoundedInt("footStabilityPercent", 0, 100)
            )
        }.getOrNull() ?: return null

        return metrics.takeIf {
            // As with the other decoders, a valid working side alone keeps the record.
            it.workingSide != null || it.maxKneeDriveRatio != null ||
                it.maxHipRiseRatio != null || it.kneeTrackingPercent != null ||
                it.torsoControlPercent != null || it.footStabilityPercent != null
        }
    }

    private fun decodeChestPressMetrics(json: JSONObject): ChestPressQualityMetrics? {
        val metrics = runCatching {
            // Same LEFT/RIGHT-only rule as step-ups, so BILATERAL is not kept for chest press.
            val workingSide = json.optString("workingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }

            // Positional arguments; the order must match ChestPressQualityMetrics, whose Double
            // and Int fields are interleaved.
            ChestPressQualityMetrics(
                workingSide,
                json.optionalBoundedDouble("maxPressReachRatio", 0.0, 10.0),
                json.optionalBoundedDouble("maxElbowAngleDegrees", 0.0, 180.0),
                json.optionalBoundedInt("wristHeightControlPercent", 0, 100),
                json.optionalBoundedInt("elbowPathControlPercent", 0, 100),
                json.optionalBoundedInt("torsoControlPercent", 0, 100),
                json.optionalBoundedDouble("maxWristLateralOffsetRatio", 0.0, 10.0)
            )
        }.getOrNull() ?: return null

        return metrics.takeIf {
            it.workingSide != null || it.maxPressReachRatio != null ||
                it.maxElbowAngleDegrees != null || it.wristHeightControlPercent != null ||
                it.elbowPathControlPercent != null || it.torsoControlPercent != null ||
                it.maxWristLateralOffsetRatio != null
        }
    }
}
