package com.torvalia.app.data

import android.content.Context
import android.content.SharedPreferences
import com.torvalia.app.model.WorkoutHistoryEntry
import org.json.JSONArray
import org.json.JSONObject

// Keeps the workout history as one versioned JSON document in shared preferences.
class WorkoutHistoryStore(context: Context) {
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The preference key stays "workout_history_v1" whatever SCHEMA_VERSION is. The version is
     * kept inside the JSON, and this literal must match the one in save.
     */
    fun load(): List<WorkoutHistoryEntry> =
        decode(preferences.getString("workout_history_v1", null))

    fun append(entry: WorkoutHistoryEntry) {
        // Read-modify-write of the whole document: the new entry goes first, so stored order is
        // newest first. Anything that load drops (undecodable entries, or everything under an
        // unsupported version) is not carried over and is gone once this saves.
        save(listOf(entry) + load())
    }

    fun replace(entries: List<WorkoutHistoryEntry>) {
        // Overwrites the stored history with exactly this list, keeping its order. An empty list
        // stores a document with no entries rather than removing the key.
        save(entries)
    }

    fun clear() {
        // Clears every key in the PREFERENCES_NAME file, not only the history key. Anything else
        // later stored in this file would be wiped too.
        preferences.edit().clear().apply()
    }

    private fun save(entries: List<WorkoutHistoryEntry>) {
        // Always stamps the current SCHEMA_VERSION, so an older document is upgraded to this
        // version the next time anything is saved.
        val root = JSONObject()
            .put(KEY_SCHEMA_VERSION, SCHEMA_VERSION)
            .put(
                "entries",
                JSONArray().apply {
                    // Entries are encoded in list order, so the order given to save is the order
                    // load returns.
                    entries.forEach { put(encodeEntry(it)) }
                },
            )
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after this already sees the new document.
        preferences.edit().putString("workout_history_v1", root.toString()).apply()
    }

    // Unreadable data or an unsupported schema version yields an empty history.
    private fun decode(raw: String?): List<WorkoutHistoryEntry> {
        // No stored document yet, for example on first run or after clear, means an empty history.
        if (raw == null) return emptyList()
        // runCatching also catches exceptions thrown inside decodeEntry, so one throwing entry
        // empties the whole result rather than being skipped like a null one.
        return runCatching {
            val root = JSONObject(raw)
            // optInt gives 0 when the version is missing or not a number, so such a document falls
            // outside 1..SCHEMA_VERSION and reads as empty. A newer document, for example version
            // 5 while SCHEMA_VERSION is 4, is also rejected rather than partly read.
            if (root.optInt(KEY_SCHEMA_VERSION) !in 1..SCHEMA_VERSION) return@runCatching emptyList()
            // A document with a valid version but no "entries" array counts as an empty history.
            val entries = root.optJSONArray("entries") ?: return@runCatching emptyList()
            buildList {
                for (index in 0 until entries.length()) {
                    // Array elements that are not JSON objects, or that decodeEntry rejects with
                    // null, are skipped so the remaining entries still load.
                    val item = entries.optJSONObject(index) ?: continue
                    val entry = decodeEntry(item) ?: continue
                    add(entry)
                }
            }
        }.getOrDefault(emptyList())
    }

    private companion object {
        const val PREFERENCES_NAME = "pose_gym_history"
        const val KEY_SCHEMA_VERSION = "schemaVersion"
        /**
         * Several constants share one string value, for example "workingSide",
         * "torsoControlPercent" and "startedAtEpochMs". They only stay distinct when written into
         * different JSON objects, since JSONObject.put on an existing name replaces the earlier
         * value.
         */
        const val KEY_SHARING = "sharing"
        const val KEY_RECIPIENT_IDS = "recipientIds"
        const val KEY_STARTED_AT = "startedAtEpochMs"
        const val KEY_REP_CADENCE = "cadenceRepsPerMinute"
        const val KEY_REP_RECORDS = "repRecords"
        const val KEY_REP_NUMBER = "repNumber"
        const val KEY_REP_STARTED_AT = "startedAtEpochMs"
        const val KEY_REP_COMPLETED_AT = "completedAtEpochMs"
        const val KEY_REP_DURATION_MS = "durationMs"
        const val KEY_REP_QUALITY = "quality"
        const val KEY_REP_WEIGHT_KG = "weightKg"
        const val KEY_TRACKING_INTERRUPTION_COUNT = "trackingInterruptionCount"
        const val KEY_QUALITY_CONSISTENCY = "consistencyPercent"
        const val KEY_QUALITY_TOP_PAUSE = "topPauseMs"
        const val KEY_QUALITY_BOTTOM_PAUSE = "bottomPauseMs"
        const val KEY_QUALITY_CUE = "improvementCue"
        const val KEY_QUALITY_SYMMETRY = "symmetryPercent"
        const val KEY_QUALITY_RANGE = "rangeOfMotionPercent"
        const val KEY_SQUAT_DEPTH_DROP = "depthDropRatio"
        const val KEY_SQUAT_KNEE_TRACKING = "kneeTrackingPercent"
        const val KEY_SQUAT_FOOT_STABILITY = "footStabilityPercent"
        const val KEY_SQUAT_STANCE_WIDTH = "stanceWidthRatio"
        const val KEY_PUSH_UP_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
        const val KEY_PUSH_UP_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        const val KEY_PUSH_UP_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        const val KEY_PUSH_UP_WRIST_STACK_CONTROL = "wristStackControlPercent"
        const val KEY_PUSH_UP_TORSO_CONTROL = "torsoControlPercent"
        const val KEY_PUSH_UP_WORKING_SIDE = "workingSide"
        const val KEY_SHOULDER_PRESS_MAX_WRIST_LIFT = "maxWristLiftRatio"
        const val KEY_SHOULDER_PRESS_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        const val KEY_SHOULDER_PRESS_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        const val KEY_SHOULDER_PRESS_WRIST_STACK_CONTROL = "wristStackControlPercent"
        const val KEY_SHOULDER_PRESS_TORSO_CONTROL = "torsoControlPercent"
        const val KEY_SHOULDER_PRESS_ARM_SYMMETRY = "armSymmetryPercent"
        const val KEY_SHOULDER_PRESS_WORKING_SIDE = "workingSide"
        const val KEY_TRICEP_PUSHDOWN_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
        const val KEY_TRICEP_PUSHDOWN_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        const val KEY_TRICEP_PUSHDOWN_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        const val KEY_TRICEP_PUSHDOWN_MAX_WRIST_DROP = "maxWristDropRatio"
        const val KEY_TRICEP_PUSHDOWN_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
        const val KEY_TRICEP_PUSHDOWN_MAX_SPEED = "maxMovementSpeedRatio"
        const val KEY_TRICEP_PUSHDOWN_MAX_UPPER_ARM_TORSO = "maxUpperArmTorsoAngleDegrees"
        const val KEY_TRICEP_PUSHDOWN_WRIST_PATH_CONTROL = "wristPathControlPercent"
        const val KEY_TRICEP_PUSHDOWN_WRIST_STACK_CONTROL = "wristStackControlPercent"
        const val KEY_TRICEP_PUSHDOWN_ELBOW_CONTROL = "elbowPathControlPercent"
        const val KEY_TRICEP_PUSHDOWN_TORSO_CONTROL = "torsoControlPercent"
        const val KEY_TRICEP_PUSHDOWN_ARM_SYMMETRY = "armSymmetryPercent"
        const val KEY_TRICEP_PUSHDOWN_TEMPO_CONTROL = "tempoControlPercent"
        const val KEY_TRICEP_PUSHDOWN_RETURN_CONTROL = "returnControlPercent"
        const val KEY_TRICEP_PUSHDOWN_LOCKOUT_CONTROL = "lockoutControlPercent"
        const val KEY_TRICEP_PUSHDOWN_WORKING_SIDE = "workingSide"
        const val KEY_SQUAT_TORSO_LEAN = "maxTorsoLeanDegrees"
        const val KEY_SQUAT_TOE_OUT_ANGLE = "toeOutAngleDegrees"
        const val KEY_SQUAT_TOE_ANGLE = "toeAngleDifferenceDegrees"
        const val KEY_ROMANIAN_DEADLIFT_MIN_RETURN_HINGE = "minimumReturnedHingeFlexionDegrees"
        const val KEY_ROMANIAN_DEADLIFT_MIN_BACK_ANGLE = "minimumBackRoundingAngleDegrees"
        const val KEY_ROMANIAN_DEADLIFT_MAX_FOOT_PRESSURE = "maxFootPressureOffsetRatio"
        const val KEY_ROMANIAN_DEADLIFT_MAX_HIP_SHIFT = "maxHipShiftRatio"
        const val KEY_ROMANIAN_DEADLIFT_MAX_SPEED = "maxMovementSpeedRatio"
        const val KEY_ROMANIAN_DEADLIFT_SYMMETRY = "symmetryPercent"
        const val KEY_ROMANIAN_DEADLIFT_RANGE_CONTROL = "rangeControlPercent"
        const val KEY_ROMANIAN_DEADLIFT_WEIGHT_PATH_CONTROL =
            "weightPathControlPercent"
        const val KEY_ROMANIAN_DEADLIFT_FOOT_CONTROL = "footPressureControlPercent"
        const val KEY_ROMANIAN_DEADLIFT_KNEE_CONTROL = "kneeControlPercent"
        const val KEY_ROMANIAN_DEADLIFT_SPINE_CONTROL = "spineNeutralityPercent"
        const val KEY_ROMANIAN_DEADLIFT_MAX_KNEE_SYMMETRY =
            "maxKneeAngleDifferenceDegrees"
        const val KEY_ROMANIAN_DEADLIFT_MAX_HINGE_FLEXION = "maxHingeFlexionDegrees"
        const val KEY_ROMANIAN_DEADLIFT_MAX_NECK_FORWARD = "maxNeckForwardRatio"
        const val KEY_ROMANIAN_DEADLIFT_MAX_WEIGHT_PATH =
            "maxWeightPathOffsetRatio"
        const val KEY_ROMANIAN_DEADLIFT_MAX_HIP_SYMMETRY =
            "maxHipAngleDifferenceDegrees"
        const val KEY_ROMANIAN_DEADLIFT_MAX_KNEE_MOVEMENT =
            "maxKneeToHipMovementRatio"
        const val KEY_ROMANIAN_DEADLIFT_MAX_HIP_LEVEL = "maxHipLevelDifferenceRatio"
        const val KEY_ROMANIAN_DEADLIFT_TEMPO_CONTROL = "tempoControlPercent"
        const val KEY_ROMANIAN_DEADLIFT_RETURN_CONTROL = "returnControlPercent"
        const val KEY_ROMANIAN_DEADLIFT_NECK_CONTROL = "neckPositionPercent"
        const val KEY_ROMANIAN_DEADLIFT_HIP_CENTERING = "hipCenteringPercent"
        const val KEY_ROMANIAN_DEADLIFT_WORKING_SIDE = "workingSide"
        const val KEY_REVERSE_LUNGE_LEAD_KNEE_FLEXION = "leadKneeFlexionDegrees"
        const val KEY_REVERSE_LUNGE_REAR_KNEE_FLEXION = "rearKneeFlexionDegrees"
        const val KEY_REVERSE_LUNGE_STANCE_LENGTH = "stanceLengthRatio"
        const val KEY_REVERSE_LUNGE_LEAD_KNEE_TRACKING = "leadKneeTrackingPercent"
        const val KEY_REVERSE_LUNGE_REAR_KNEE_CONTROL = "rearKneeControlPercent"
        const val KEY_REVERSE_LUNGE_FRONT_FOOT_STABILITY = "frontFootStabilityPercent"
        const val KEY_REVERSE_LUNGE_HIP_LEVEL = "hipLevelPercent"
        const val KEY_REVERSE_LUNGE_TORSO_CONTROL = "torsoControlPercent"
        const val KEY_REVERSE_LUNGE_LEADING_SIDE = "leadingSide"
        const val KEY_SIT_UP_MIN_TORSO_ANGLE = "minimumTorsoHipKneeAngleDegrees"
        const val KEY_SIT_UP_MAX_HIP_TRAVEL = "maxHipTravelRatio"
        const val KEY_SIT_UP_MAX_NECK_FORWARD = "maxNeckForwardRatio"
        const val KEY_SIT_UP_TORSO_RANGE = "torsoRangeControlPercent"
        const val KEY_SIT_UP_FLOOR_RETURN = "floorReturnPercent"
        const val KEY_SIT_UP_KNEE_CONTROL = "kneePositionControlPercent"
        const val KEY_SIT_UP_NECK_CONTROL = "neckPositionPercent"
        const val KEY_SIT_UP_WORKING_SIDE = "workingSide"
        const val KEY_STEP_UP_MAX_HIP_RISE = "maxHipRiseRatio"
        const val KEY_STEP_UP_MAX_KNEE_DRIVE = "maxKneeDriveRatio"
        const val KEY_STEP_UP_KNEE_TRACKING = "kneeTrackingPercent"
        const val KEY_STEP_UP_FOOT_STABILITY = "footStabilityPercent"
        const val KEY_STEP_UP_TORSO_CONTROL = "torsoControlPercent"
        const val KEY_STEP_UP_WORKING_SIDE = "workingSide"
        const val KEY_QUALITY_ROMANIAN_DEADLIFT_METRICS =
            "romanianDeadliftMetrics"
        const val KEY_QUALITY_BICEP_CURL_METRICS = "bicepCurlMetrics"
        const val KEY_QUALITY_DUMBBELL_ROW_METRICS = "dumbbellRowMetrics"
        const val KEY_QUALITY_INCLINE_PUSH_UP_METRICS = "inclinePushUpMetrics"
        const val KEY_QUALITY_CHEST_PRESS_METRICS = "chestPressMetrics"
        const val KEY_QUALITY_STEP_UP_METRICS = "stepUpMetrics"
        const val KEY_QUALITY_REVERSE_LUNGE_METRICS = "reverseLungeMetrics"
        const val KEY_QUALITY_FRONT_RAISE_METRICS = "frontRaiseMetrics"
        const val KEY_QUALITY_INCLINE_DUMBBELL_PRESS_METRICS =
            "inclineDumbbellPressMetrics"
        const val KEY_QUALITY_LATERAL_RAISE_METRICS = "lateralRaiseMetrics"
        const val KEY_QUALITY_DUMBBELL_FLY_METRICS = "dumbbellFlyMetrics"
        const val KEY_QUALITY_HAMMER_CURL_METRICS = "hammerCurlMetrics"
        const val KEY_QUALITY_GLUTE_BRIDGE_METRICS = "gluteBridgeMetrics"
        const val KEY_QUALITY_CALF_RAISE_METRICS = "calfRaiseMetrics"
        const val KEY_QUALITY_JUMPING_JACK_METRICS = "jumpingJackMetrics"
        const val KEY_QUALITY_HIGH_KNEES_METRICS = "highKneesMetrics"
        const val KEY_QUALITY_MOUNTAIN_CLIMBER_METRICS = "mountainClimberMetrics"
        const val KEY_QUALITY_CRUNCH_METRICS = "crunchMetrics"
        const val KEY_QUALITY_DIPS_METRICS = "dipsMetrics"
        const val KEY_QUALITY_FACE_PULL_METRICS = "facePullMetrics"
        const val KEY_QUALITY_GOOD_MORNING_METRICS = "goodMorningMetrics"
        const val KEY_QUALITY_HIP_THRUST_METRICS = "hipThrustMetrics"
        const val KEY_QUALITY_PULL_UP_METRICS = "pullUpMetrics"
        const val KEY_QUALITY_SIT_UP_METRICS = "sitUpMetrics"
        const val KEY_QUALITY_PLANK_METRICS = "plankMetrics"
        const val KEY_QUALITY_SHOULDER_PRESS_METRICS = "shoulderPressMetrics"
        const val KEY_QUALITY_TRICEP_PUSHDOWN_METRICS = "tricepPushdownMetrics"
        const val KEY_QUALITY_PUSH_UP_METRICS = "pushUpMetrics"
        const val KEY_QUALITY_BARBELL_BENCH_PRESS_METRICS =
            "barbellBenchPressMetrics"
        const val KEY_QUALITY_BENT_OVER_ROW_METRICS = "bentOverRowMetrics"
        const val KEY_QUALITY_DEADLIFT_METRICS = "deadliftMetrics"
        const val KEY_QUALITY_SQUAT_METRICS = "squatMetrics"
        const val KEY_SETS = "sets"
        const val KEY_SET_NUMBER = "setNumber"
        const val KEY_WEIGHT_KG = "weightKg"
        const val KEY_RIR = "rir"
        const val KEY_REST_AFTER_SECONDS = "restAfterSeconds"
        /**
         * Documents from 1 up to this value pass decode's range check. Raising it keeps older
         * documents readable at that check. Lowering it makes documents already stored at a higher
         * version load as empty.
         */
        const val SCHEMA_VERSION = 4
        const val MAX_REPS = 1_000
        const val MAX_REP_DURATION_MS = 120_000L
        const val MAX_SET_NUMBER = 100
        const val MAX_WEIGHT_KG = 1_000.0
        const val MAX_RIR = 10
        const val MAX_REST_SECONDS = Int.MAX_VALUE
    }
}
