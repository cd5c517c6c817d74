package com.torvalia.app.data

import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepQuality
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.SquatQualityMetrics
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import org.json.JSONArray
import org.json.JSONObject

/**
 * Decodes stored workout history JSON. Entries are all-or-nothing, while sets and reps inside them
 * are filtered one by one.
 */
class WorkoutHistoryStore {

    /**
     * Returns null when any required field is missing or out of range, so one bad field drops the
     * whole entry.
     */
    private fun decodeEntry(json: JSONObject): WorkoutHistoryEntry? {
        val id = json.optString("id").takeIf { it.isNotBlank() } ?: return null
        val day = WorkoutDay.fromId(json.optString("day")) ?: return null
        // optLong defaults to 0 here, so a missing start time fails the check and rejects the
        // entry.
        val started = json.optLong("startedAtEpochMs", 0L)
            .takeIf { it > 0L } ?: return null
        val completed = json.optLong("completedAtEpochMs", 0L)
            .takeIf { it >= started } ?: return null
        // The -1 default makes a missing duration fail. A zero duration is accepted, just as
        // completed may equal started.
        val duration = json.optLong("durationMs", -1L)
            .takeIf { it >= 0L } ?: return null
        val cameraCounted = json.optInt("cameraCountedReps", -1)
            .takeIf { it >= 0 } ?: return null
        // An entry without this flag is read as completed.
        val isCompleted = json.optBoolean("isCompleted", true)
        // An absent count is read as 0, but an explicitly negative count rejects the entry.
        val interruptions = json.optInt("trackingInterruptionCount", 0)
            .takeIf { it >= 0 } ?: return null
        val formCues = json.optInt("formCueCount", 0)
            .takeIf { it >= 0 } ?: return null
        // Bad sets are skipped one by one, but if none survive (or "sets" is missing), the entire
        // entry is rejected.
        val sets = json.optJSONArray("sets")?.let { decodeSets(it) }
            .orEmpty()
            .takeIf { it.isNotEmpty() } ?: return null
        return WorkoutHistoryEntry(
            id = id,
            day = day,
            startedAtEpochMs = started,
            completedAtEpochMs = completed,
            durationMs = duration,
            cameraCountedReps = cameraCounted,
            sets = sets,
            isCompleted = isCompleted,
            trackingInterruptionCount = interruptions,
            formCueCount = formCues,
            sharing = decodeSharing(json)
        )
    }

    /**
     * A malformed set is skipped with continue rather than failing the array, so the result may be
     * shorter than the JSON array.
     */
    private fun decodeSets(array: JSONArray): List<LoggedSet> {
        val result = mutableListOf<LoggedSet>()
        for (index in 0 until array.length()) {
            // optJSONObject yields null for non-object elements, which are skipped.
            val json = array.optJSONObject(index) ?: continue
            val id = json.optString("id").takeIf { it.isNotBlank() } ?: continue
            val exerciseId = json.optString("exerciseId")
                .takeIf { it.isNotBlank() } ?: continue
            val title = json.optString("exerciseTitle")
                .takeIf { it.isNotBlank() } ?: continue
            // Set numbers run 1..100; planned and completed reps must each be 1..1000, so a set
            // with zero completed reps is dropped.
            val setNumber = json.optInt("setNumber", 0)
                .takeIf { it in 1..100 } ?: continue
            val planned = json.optInt("plannedReps", 0)
                .takeIf { it in 1..1_000 } ?: continue
            val completed = json.optInt("completedReps", 0)
                .takeIf { it in 1..1_000 } ?: continue
            val startedAt = json.optLong("completedAtEpochMs", 0L)
                .takeIf { it > 0L } ?: continue
            // An absent or JSON-null weight means no load. A present weight that the 0..1000 kg
            // check rejects drops the whole set instead of clearing the weight.
            val weightKg = if (json.has("weightKg") && !json.isNull("weightKg")) {
                optionalBoundedDouble(json, "weightKg", 0.0, 1_000.0) ?: continue
            } else {
                null
            }
            // Without a weight the set is stored as NONE equipment and TOTAL scope, whatever
            // loadEquipment and loadScope say in the JSON.
            val equipment = if (weightKg == null) {
                LoadEquipment.NONE
            } else {
                LoadEquipment.fromStableId(json.optString("loadEquipment").takeIf { it.isNotBlank() })
            }
            val loadScope = if (weightKg == null) {
                LoadScope.TOTAL
            } else {
                LoadScope.fromStableId(json.optString("loadScope").takeIf { it.isNotBlank() })
            }
            // Like weight, an absent rir is allowed, but a present one outside 0..10 drops the
            // set.
            val rir = if (json.has("rir") && !json.isNull("rir")) {
                optionalBoundedInt(json, "rir", 0, 10)
                    ?: continue
            } else {
                null
            }
            // Any non-negative rest is kept. A present value the check rejects drops the set.
            val restAfterSeconds = if (json.has("restAfterSeconds") && !json.isNull("restAfterSeconds")) {
                optionalBoundedInt(json, "restAfterSeconds", 0, Int.MAX_VALUE)
                    ?: continue
            } else {
                null
            }
            // A missing rep array gives an empty list, and invalid reps inside it are skipped
            // without affecting the set.
            val repRecords = json.optJSONArray("repRecords")
                ?.let { decodeRepRecords(it) }
                .orEmpty()
            result.add(
                LoggedSet(
                    id = id,
                    exerciseId = exerciseId,
                    exerciseTitle = title,
                    setNumber = setNumber,
                    plannedReps = planned,
                    completedReps = completed,
                    weightKg = weightKg,
                    loadEquipment = equipment,
                    loadScope = loadScope,
                    rir = rir,
                    restAfterSeconds = restAfterSeconds,
                    repRecords = repRecords,
                    completedAtEpochMs = startedAt
                )
            )
        }
        // Returns a copy so callers never hold the mutable builder list.
        return result.toList()
    }

    private fun decodeRepRecords(array: JSONArray): List<RepRecord> {
        val result = mutableListOf<RepRecord>()
        for (index in 0 until array.length()) {
            val json = array.optJSONObject(index) ?: continue
            val repNumber = json.optInt("repNumber", 0)
                .takeIf { it in 1..1_000 } ?: continue
            val start = json.optLong("startedAtEpochMs", 0L)
                .takeIf { it > 0L } ?: continue
            val end = json.optLong("completedAtEpochMs", 0L)
                .takeIf { it >= start } ?: continue
            // Rep durations must be 1 ms to 120000 ms (two minutes); zero or longer reps are
            // skipped.
            val duration = json.optLong("durationMs", 0L)
                .takeIf { it in 1L..120_000L } ?: continue
            // The NaN default makes a missing cadence skip the rep. Accepted cadence is 0.5..120
            // reps per minute.
            val cadence = json.optDouble("cadenceRepsPerMinute", Double.NaN)
                .takeIf { !it.isNaN() && it in 0.5..120.0 } ?: continue
            val weight = if (json.has("weightKg") && !json.isNull("weightKg")) {
                optionalBoundedDouble(json, "weightKg", 0.0, 1_000.0) ?: continue
            } else {
                null
            }
            // A quality object that fails to decode becomes null without dropping the rep, so a
            // rep can carry timing and cadence but no quality.
            val quality = json.optJSONObject("quality")?.let { decodeRepQuality(it) }
            // Any exception from the RepRecord constructor skips only this rep; the rest of the
            // array still decodes.
            runCatching {
                RepRecord(
                    repNumber = repNumber,
                    startedAtEpochMs = start,
                    completedAtEpochMs = end,
                    durationMs = duration,
                    cadenceRepsPerMinute = cadence,
                    weightKg = weight,
                    quality = quality
                )
            }.getOrNull()?.let(result::add)
        }
        return result.toList()
    }

    private fun decodeRepQuality(json: JSONObject): RepQuality? {
        val romPercent = json.optInt("rangeOfMotionPercent", -1)
            .takeIf { it in 0..100 } ?: return null
        val bottomPause = json.optLong("bottomPauseMs", -1L).takeIf { it >= 0L } ?: return null
        val topPause = json.optLong("topPauseMs", -1L).takeIf { it >= 0L } ?: return null
        // optionalBoundedInt returns null both when the key is absent and when its value is
        // rejected, so presence is checked separately. An absent symmetry keeps the quality with a
        // null field, while a present but out-of-range value discards the whole quality.
        val symmetry = optionalBoundedInt(json, "symmetryPercent", 0, 100)
        if (json.has("symmetryPercent") && !json.isNull("symmetryPercent") && symmetry == null) return null
        val consistency = optionalBoundedInt(json, "consistencyPercent", 0, 100)
        if (json.has("consistencyPercent") && !json.isNull("consistencyPercent") && consistency == null) return null
        // The cue is trimmed first, so a blank or whitespace-only cue, or one over 180 characters,
        // rejects the quality.
        val cue = json.optString("improvementCue").trim().takeIf { it.length in 1..180 } ?: return null
        // Each exercise metrics object is optional; a missing object leaves that field null.
        val squatMetrics = json.optJSONObject("squatMetrics")?.let { decodeSquatMetrics(it) }
        val goodMorningMetrics = json.optJSONObject("goodMorningMetrics")?.let { decodeGoodMorningMetrics(it) }
        val deadliftMetrics = json.optJSONObject("deadliftMetrics")?.let { decodeDeadliftMetrics(it) }
        val romanianDeadliftMetrics = json.optJSONObject("romanianDeadliftMetrics")?.let { decodeRomanianDeadliftMetrics(it) }
        val reverseLungeMetrics = json.optJSONObject("reverseLungeMetrics")?.let { decodeReverseLungeMetrics(it) }
        val stepUpMetrics = json.optJSONObject("stepUpMetrics")?.let { decodeStepUpMetrics(it) }
        val chestPressMetrics = json.optJSONObject("chestPressMetrics")?.let { decodeChestPressMetrics(it) }
        val barbellBenchPressMetrics = json.optJSONObject("barbellBenchPressMetrics")?.let { decodeBarbellBenchPressMetrics(it) }
        val inclineDumbbellPressMetrics = json.optJSONObject("inclineDumbbellPressMetrics")?.let { decodeInclineDumbbellPressMetrics(it) }
        val dumbbellFlyMetrics = json.optJSONObject("dumbbellFlyMetrics")?.let { decodeDumbbellFlyMetrics(it) }
        val tricepPushdownMetrics = json.optJSONObject("tricepPushdownMetrics")?.let { decodeTricepPushdownMetrics(it) }
        val dipsMetrics = json.optJSONObject("dipsMetrics")?.let { decodeDipsMetrics(it) }
        val dumbbellRowMetrics = json.optJSONObject("dumbbellRowMetrics")?.let { decodeDumbbellRowMetrics(it) }
        val bentOverRowMetrics = json.optJSONObject("bentOverRowMetrics")?.let { decodeBentOverRowMetrics(it) }
        val pullUpMetrics = json.optJSONObject("pullUpMetrics")?.let { decodePullUpMetrics(it) }
        val facePullMetrics = json.optJSONObject("facePullMetrics")?.let { decodeFacePullMetrics(it) }
        val pushUpMetrics = json.optJSONObject("pushUpMetrics")?.let { decodePushUpMetrics(it) }
        val inclinePushUpMetrics = json.optJSONObject("inclinePushUpMetrics")?.let { decodeInclinePushUpMetrics(it) }
        val shoulderPressMetrics = json.optJSONObject("shoulderPressMetrics")?.let { decodeShoulderPressMetrics(it) }
        val bicepCurlMetrics = json.optJSONObject("bicepCurlMetrics")?.let { decodeBicepCurlMetrics(it) }
        val hammerCurlMetrics = json.optJSONObject("hammerCurlMetrics")?.let { decodeHammerCurlMetrics(it) }
        val lateralRaiseMetrics = json.optJSONObject("lateralRaiseMetrics")
            ?.let { decodeLateralRaiseMetrics(it) }
        val frontRaiseMetrics = json.optJSONObject("frontRaiseMetrics")
            ?.let { decodeFrontRaiseMetrics(it) }
        val jumpingJackMetrics = json.optJSONObject("jumpingJackMetrics")
            ?.let { decodeJumpingJackMetrics(it) }
        val highKneesMetrics = json.optJSONObject("highKneesMetrics")
            ?.let { decodeHighKneesMetrics(it) }
        val mountainClimberMetrics = json.optJSONObject("mountainClimberMetrics")
            ?.let { decodeMountainClimberMetrics(it) }
        val sitUpMetrics = json.optJSONObject("sitUpMetrics")
            ?.let { decodeSitUpMetrics(it) }
        val crunchMetrics = json.optJSONObject("crunchMetrics")
            ?.let { decodeCrunchMetrics(it) }
        val plankMetrics = json.optJSONObject("plankMetrics")
            ?.let { decodePlankMetrics(it) }
        val calfRaiseMetrics = json.optJSONObject("calfRaiseMetrics")
            ?.let { decodeCalfRaiseMetrics(it) }
        val gluteBridgeMetrics = json.optJSONObject("gluteBridgeMetrics")
            ?.let { decodeGluteBridgeMetrics(it) }
        val hipThrustMetrics = json.optJSONObject("hipThrustMetrics")
            ?.let { decodeHipThrustMetrics(it) }
        // A constructor exception turns the quality into null, which the rep then keeps as "no
        // quality".
        return runCatching {
            RepQuality(
                rangeOfMotionPercent = romPercent,
                bottomPauseMs = bottomPause,
                topPauseMs = topPause,
                symmetryPercent = symmetry,
                tempoConsistencyPercent = consistency,
                improvementCue = cue,
                squatMetrics = squatMetrics,
                goodMorningMetrics = goodMorningMetrics,
                deadliftMetrics = deadliftMetrics,
                romanianDeadliftMetrics = romanianDeadliftMetrics,
                reverseLungeMetrics = reverseLungeMetrics,
                stepUpMetrics = stepUpMetrics,
                chestPressMetrics = chestPressMetrics,
                barbellBenchPressMetrics = barbellBenchPressMetrics,
                inclineDumbbellPressMetrics = inclineDumbbellPressMetrics,
                dumbbellFlyMetrics = dumbbellFlyMetrics,
                tricepPushdownMetrics = tricepPushdownMetrics,
                dumbbellRowMetrics = dumbbellRowMetrics,
                bentOverRowMetrics = bentOverRowMetrics,
                pullUpMetrics = pullUpMetrics,
                facePullMetrics = facePullMetrics,
                dipsMetrics = dipsMetrics,
                pushUpMetrics = pushUpMetrics,
                inclinePushUpMetrics = inclinePushUpMetrics,
                shoulderPressMetrics = shoulderPressMetrics,
                bicepCurlMetrics = bicepCurlMetrics,
                hammerCurlMetrics = hammerCurlMetrics,
                lateralRaiseMetrics = lateralRaiseMetrics,
                frontRaiseMetrics = frontRaiseMetrics,
                jumpingJackMetrics = jumpingJackMetrics,
                highKneesMetrics = highKneesMetrics,
                mountainClimberMetrics = mountainClimberMetrics,
                sitUpMetrics = sitUpMetrics,
                crunchMetrics = crunchMetrics,
                plankMetrics = plankMetrics,
                calfRaiseMetrics = calfRaiseMetrics,
                gluteBridgeMetrics = gluteBridgeMetrics,
                hipThrustMetrics = hipThrustMetrics
            )
        }.getOrNull()
    }

    /**
     * Decoded fields are bounded independently, for example 0.0..1.0 for depthDropRatio and 0..180
     * degrees for angles.
     */
    private fun decodeSquatMetrics(json: JSONObject): SquatQualityMetrics? {
        val metrics = runCatching {
            SquatQualityMetrics(
                depthDropRatio = optionalBoundedDouble(json, "depthDropRatio", 0.0, 1.0),
                kneeTrackingPercent = optionalBoundedInt(json, "kneeTrackingPercent", 0, 100),
                footStabilityPercent = optionalBoundedInt(json, "footStabilityPercent", 0, 100),
                maxTorsoLeanDegrees = optionalBoundedDouble(json, "maxTorsoLeanDegrees", 0.0, 180.0),
                stanceWidthRatio = optionalBoundedDouble(json, "stanceWidthRatio", 0.0, 10.0),
                toeAngleDifferenceDegrees = optionalBoundedDouble(json, "toeAngleDifferenceDegrees", 0.0, 180.0),
                toeOutAngleDegrees = optionalBoundedDouble(json, "toeOutAngleDegrees", 0.0, 180.0)
            )
        }.getOrNull()
        // Only keep the metrics when at least one value was decoded.
        return metrics?.takeIf {
            it.depthDropRatio != null || it.kneeTrackingPercent != null ||
                it.footStabilityPercent != null || it.maxTorsoLeanDegrees != null ||
                it.stanceWidthRatio != null || it.toeAngleDifferenceDegrees != null ||
                it.toeOutAngleDegrees != null
        }
    }

    private companion object
}
