/*
 * Persists workout history entries in a private preferences file as one JSON string, wrapped in a
 * root object that carries a schema version and an entries array. Writes always go through save,
 * which re-encodes the full list; append loads the current list, puts the new entry first and
 * saves everything back. Reading runs through a chain of validators: decode checks the version,
 * then decodeEntry, decodeSets, decodeRepRecords and decodeRepQuality each check their own level,
 * and one decoder per exercise reads that exercise's nested metrics object. At every level an
 * invalid item is dropped instead of failing the whole load. Optional numbers pass through
 * optionalBoundedDouble and optionalBoundedInt, which turn absent or out-of-range values into
 * null, and sharing settings fall back to a private policy.
 */
package com.torvalia.app.data

import android.content.Context
import android.content.SharedPreferences
import com.torvalia.app.model.BarbellBenchPressQualityMetrics
import com.torvalia.app.model.BentOverRowQualityMetrics
import com.torvalia.app.model.BicepCurlQualityMetrics
import com.torvalia.app.model.CalfRaiseQualityMetrics
import com.torvalia.app.model.ChestPressQualityMetrics
import com.torvalia.app.model.CrunchQualityMetrics
import com.torvalia.app.model.DeadliftQualityMetrics
import com.torvalia.app.model.DipsQualityMetrics
import com.torvalia.app.model.DumbbellFlyQualityMetrics
import com.torvalia.app.model.DumbbellRowQualityMetrics
import com.torvalia.app.model.FacePullQualityMetrics
import com.torvalia.app.model.FrontRaiseQualityMetrics
import com.torvalia.app.model.GluteBridgeQualityMetrics
import com.torvalia.app.model.GoodMorningQualityMetrics
import com.torvalia.app.model.HammerCurlQualityMetrics
import com.torvalia.app.model.HighKneesQualityMetrics
import com.torvalia.app.model.HipThrustQualityMetrics
import com.torvalia.app.model.InclineDumbbellPressQualityMetrics
import com.torvalia.app.model.InclinePushUpQualityMetrics
import com.torvalia.app.model.JumpingJackQualityMetrics
import com.torvalia.app.model.LateralRaiseQualityMetrics
import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.MountainClimberQualityMetrics
import com.torvalia.app.model.PlankQualityMetrics
import com.torvalia.app.model.PullUpQualityMetrics
import com.torvalia.app.model.PushUpQualityMetrics
import com.torvalia.app.model.RepQuality
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.ReverseLungeQualityMetrics
import com.torvalia.app.model.RomanianDeadliftQualityMetrics
import com.torvalia.app.model.ShareAudience
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.ShoulderPressQualityMetrics
import com.torvalia.app.model.SitUpQualityMetrics
import com.torvalia.app.model.SquatQualityMetrics
import com.torvalia.app.model.StepUpQualityMetrics
import com.torvalia.app.model.TricepPushdownQualityMetrics
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import java.util.Locale
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Keeps the workout history as one versioned JSON document in shared preferences.
class WorkoutHistoryStore(context: Context) {
    /**
     * Opened in MODE_PRIVATE under PREFERENCES_NAME; load, save and clear all work on this one
     * file. The constructor's Context is not kept as a property, so the store holds no reference
     * to it after construction.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Reads the stored string again on every call and decodes it, with no in-memory cache, so each
     * call reparses the whole history. A missing key gives null, which decode turns into an empty
     * list. The result holds only entries that passed validation, in stored order, which is newest
     * first when callers only use append.
     */
    fun load(): List<WorkoutHistoryEntry> =
        decode(preferences.getString("workout_history_v1", null))

    /**
     * Reloads the decoded history and writes it back with the new entry at index 0. Because this
     * goes through load, any stored entry that decodeEntry rejects is not part of the rewritten
     * document and is gone after the call. Every append re-encodes all entries, so its cost grows
     * with the size of the history.
     */
    fun append(entry: WorkoutHistoryEntry) {
        // listOf(entry) + load() builds a new list; e.g. a stored history [B, A] plus a new entry
        // C is saved as [C, B, A].
        save(listOf(entry) + load())
    }

    /**
     * Overwrites the stored history with exactly the given list and order, without reading what
     * was there; an empty list writes a document with an empty entries array instead of removing
     * the key.
     */
    fun replace(entries: List<WorkoutHistoryEntry>) {
        save(entries)
    }

    /**
     * Removes every key in the preferences file, not only the history string, so anything else
     * kept in the same file is wiped too; after this, load returns an empty list because the key
     * is gone.
     */
    fun clear() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following load already sees the cleared state.
        preferences.edit().clear().apply()
    }

    /**
     * Builds the root object and writes it in one putString call. Every save stamps
     * SCHEMA_VERSION, so a document that decode accepted at an older version is stored at the
     * current version the next time anything is saved.
     */
    private fun save(entries: List<WorkoutHistoryEntry>) {
        // The root holds only two fields, the version and the entries array; decode reads nothing
        // else from it.
        val root = JSONObject()
            .put(KEY_SCHEMA_VERSION, SCHEMA_VERSION)
            .put(
                "entries",
                JSONArray().apply {
                    // Entries are encoded in list order, so the stored array keeps the caller's
                    // order. If encodeEntry throws for any entry, the exception leaves save before
                    // putString is reached and the previous document stays in place.
                    entries.forEach { put(encodeEntry(it)) }
                },
            )
        // Stores the history under the literal key workout_history_v1, the same literal load
        // reads; apply() makes the disk write asynchronous but visible to load right away.
        preferences.edit().putString("workout_history_v1", root.toString()).apply()
    }

    // Unreadable data or an unsupported schema version yields an empty history.
    private fun decode(raw: String?): List<WorkoutHistoryEntry> {
        // No stored string, as on first use or after clear, gives an empty list without any
        // parsing.
        if (raw == null) return emptyList()
        // runCatching turns any exception thrown while parsing or decoding, such as a
        // JSONException from malformed text, into the empty-list default, so bad stored text
        // doesn't propagate an exception out of decode.
        return runCatching {
            // Throws for text that isn't a JSON object, which the surrounding runCatching turns
            // into an empty history.
            val root = JSONObject(raw)
            // optInt gives 0 when schemaVersion is missing or not numeric, and 0 is outside
            // 1..SCHEMA_VERSION; a document written with a version above 4 is also treated as
            // empty. Example: schemaVersion 3 passes this check, 5 does not.
            if (root.optInt(KEY_SCHEMA_VERSION) !in 1..SCHEMA_VERSION) return@runCatching emptyList()
            // A root with no entries key, or with a non-array value under it, also yields an empty
            // list.
            val entries = root.optJSONArray("entries") ?: return@runCatching emptyList()
            // buildList collects the surviving entries into a read-only list in their stored
            // order.
            buildList {
                for (index in 0 until entries.length()) {
                    // Each element is judged on its own: a non-object element is skipped and the
                    // loop carries on with the next index.
                    val item = entries.optJSONObject(index) ?: continue
                    // A null from decodeEntry drops only that entry; e.g. three stored entries
                    // where the middle one has a blank id decode to a two-entry list.
                    val entry = decodeEntry(item) ?: continue
                    add(entry)
                }
            }
        }.getOrDefault(emptyList())
    }

    /**
     * Key names and bounds for the stored format. Several constants share one string value because
     * the same field name is reused at different nesting levels or inside different exercises'
     * metrics objects; since each sits in its own JSON object the names don't clash.
     */
    companion object {
        /**
         * Name of the private preferences file; changing it points the store at a different file,
         * and history kept under the old name is no longer read.
         */
        const val PREFERENCES_NAME = "pose_gym_history"
        /**
         * Root-level field that decode checks against 1..SCHEMA_VERSION.
         */
        const val KEY_SCHEMA_VERSION = "schemaVersion"
        /**
         * Same name that encodeEntry writes and decodeSharing reads for the per-entry sharing
         * object.
         */
        const val KEY_SHARING = "sharing"
        /**
         * Array key inside the sharing object, written by encodeSharing and read by decodeSharing.
         */
        const val KEY_RECIPIENT_IDS = "recipientIds"
        /**
         * Entry start time in epoch milliseconds; decodeEntry rejects the entry when it is missing
         * or not positive.
         */
        const val KEY_STARTED_AT = "startedAtEpochMs"
        /**
         * Rep cadence field; decodeRepRecords requires it and accepts 0.5 to 120.0 reps per
         * minute.
         */
        const val KEY_REP_CADENCE = "cadenceRepsPerMinute"
        /**
         * Array of rep objects inside each set; a set without it still loads, with an empty rep
         * list.
         */
        const val KEY_REP_RECORDS = "repRecords"
        /**
         * Rep index within a set, accepted from 1 to 1000 by decodeRepRecords.
         */
        const val KEY_REP_NUMBER = "repNumber"
        /**
         * Same string as KEY_STARTED_AT; the rep object and the entry object are separate JSON
         * objects, so the shared name causes no clash.
         */
        const val KEY_REP_STARTED_AT = "startedAtEpochMs"
        /**
         * Used at entry, set and rep level; at each level decoding requires it to be present, and
         * for entries and reps it must not be earlier than the start time.
         */
        const val KEY_REP_COMPLETED_AT = "completedAtEpochMs"
        /**
         * At rep level the duration must be 1 to 120000 ms, while an entry's duration only has to
         * be zero or more.
         */
        const val KEY_REP_DURATION_MS = "durationMs"
        /**
         * Nested object read by decodeRepQuality; when it fails to decode, the rep is kept with a
         * null quality.
         */
        const val KEY_REP_QUALITY = "quality"
        /**
         * Optional per-rep load; when present and not null it must be 0 to 1000 kg or the rep is
         * skipped.
         */
        const val KEY_REP_WEIGHT_KG = "weightKg"
        /**
         * Entry-level counter that defaults to 0 when missing but rejects the entry when negative.
         */
        const val KEY_TRACKING_INTERRUPTION_COUNT = "trackingInterruptionCount"
        /**
         * Optional quality percent; a present, non-null value outside 0..100 makes the whole
         * quality object null.
         */
        const val KEY_QUALITY_CONSISTENCY = "consistencyPercent"
        /**
         * Required pause in ms; a missing value reads as -1 and makes the quality object null,
         * while 0 is accepted.
         */
        const val KEY_QUALITY_TOP_PAUSE = "topPauseMs"
        /**
         * Same rule as the top pause: required and at least 0.
         */
        const val KEY_QUALITY_BOTTOM_PAUSE = "bottomPauseMs"
        /**
         * Required text, trimmed and then limited to 1 to 180 characters. Example: a cue of only
         * spaces, or one 181 characters long, makes the rep's quality null.
         */
        const val KEY_QUALITY_CUE = "improvementCue"
        /**
         * Optional like consistency; a present value outside 0..100 makes the quality object null
         * rather than just this field.
         */
        const val KEY_QUALITY_SYMMETRY = "symmetryPercent"
        /**
         * Required at quality level and checked against 0..100; missing reads as -1 and voids the
         * quality object.
         */
        const val KEY_QUALITY_RANGE = "rangeOfMotionPercent"
        /**
         * Squat depth ratio accepted from 0.0 to 1.0, a tighter range than the 0.0 to 10.0 most
         * other ratios get.
         */
        const val KEY_SQUAT_DEPTH_DROP = "depthDropRatio"
        /**
         * Squat percents are checked against 0..100 individually; an out-of-range value becomes
         * null without affecting the other squat fields.
         */
        const val KEY_SQUAT_KNEE_TRACKING = "kneeTrackingPercent"
        const val KEY_SQUAT_FOOT_STABILITY = "footStabilityPercent"
        /**
         * Stance width is accepted from 0.0 to 10.0 for squats; the deadlift decoder reads a key
         * with the same name and range from its own object.
         */
        const val KEY_SQUAT_STANCE_WIDTH = "stanceWidthRatio"
        /**
         * minimumElbowAngleDegrees also appears in tricep pushdown, dips, pressing, fly, row,
         * pull-up, face pull and raise metrics, each time inside its own object and each time
         * bounded to 0 to 180 degrees.
         */
        const val KEY_PUSH_UP_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
        const val KEY_PUSH_UP_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        const val KEY_PUSH_UP_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        const val KEY_PUSH_UP_WRIST_STACK_CONTROL = "wristStackControlPercent"
        const val KEY_PUSH_UP_TORSO_CONTROL = "torsoControlPercent"
        /**
         * workingSide appears in most metrics objects; each decoder trims and uppercases it and
         * keeps it only when it is one of the side names that decoder accepts.
         */
        const val KEY_PUSH_UP_WORKING_SIDE = "workingSide"
        /**
         * Shoulder press wrist lift is signed and accepted from -10.0 to 10.0, unlike the unsigned
         * lateral offset ratio.
         */
        const val KEY_SHOULDER_PRESS_MAX_WRIST_LIFT = "maxWristLiftRatio"
        /**
         * Shoulder press reuses the push-up names for elbow extension, wrist offset and wrist
         * stack control, read from shoulderPressMetrics instead of pushUpMetrics.
         */
        const val KEY_SHOULDER_PRESS_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        const val KEY_SHOULDER_PRESS_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        const val KEY_SHOULDER_PRESS_WRIST_STACK_CONTROL = "wristStackControlPercent"
        const val KEY_SHOULDER_PRESS_TORSO_CONTROL = "torsoControlPercent"
        /**
         * Arm symmetry is a percent like the others, 0 to 100, and never makes its metrics object
         * invalid on its own.
         */
        const val KEY_SHOULDER_PRESS_ARM_SYMMETRY = "armSymmetryPercent"
        const val KEY_SHOULDER_PRESS_WORKING_SIDE = "workingSide"
        const val KEY_TRICEP_PUSHDOWN_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
        const val KEY_TRICEP_PUSHDOWN_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        const val KEY_TRICEP_PUSHDOWN_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        /**
         * maxWristDropRatio is signed and accepted from -10.0 to 10.0 for tricep pushdowns.
         */
        const val KEY_TRICEP_PUSHDOWN_MAX_WRIST_DROP = "maxWristDropRatio"
        const val KEY_TRICEP_PUSHDOWN_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
        /**
         * maxMovementSpeedRatio is accepted from 0.0 to 10.0 in every decoder that reads it.
         */
        const val KEY_TRICEP_PUSHDOWN_MAX_SPEED = "maxMovementSpeedRatio"
        /**
         * Upper-arm-to-torso angles are bounded to 0 to 180 degrees in the tricep pushdown, row,
         * pull-up and face pull decoders.
         */
        const val KEY_TRICEP_PUSHDOWN_MAX_UPPER_ARM_TORSO = "maxUpperArmTorsoAngleDegrees"
        const val KEY_TRICEP_PUSHDOWN_WRIST_PATH_CONTROL = "wristPathControlPercent"
        const val KEY_TRICEP_PUSHDOWN_WRIST_STACK_CONTROL = "wristStackControlPercent"
        const val KEY_TRICEP_PUSHDOWN_ELBOW_CONTROL = "elbowPathControlPercent"
        const val KEY_TRICEP_PUSHDOWN_TORSO_CONTROL = "torsoControlPercent"
        const val KEY_TRICEP_PUSHDOWN_ARM_SYMMETRY = "armSymmetryPercent"
        /**
         * Every percent field read by the metrics decoders is bounded to 0..100.
         */
        const val KEY_TRICEP_PUSHDOWN_TEMPO_CONTROL = "tempoControlPercent"
        const val KEY_TRICEP_PUSHDOWN_RETURN_CONTROL = "returnControlPercent"
        const val KEY_TRICEP_PUSHDOWN_LOCKOUT_CONTROL = "lockoutControlPercent"
        const val KEY_TRICEP_PUSHDOWN_WORKING_SIDE = "workingSide"
        /**
         * Squat angle fields, including torso lean and both toe angles, are accepted from 0 to 180
         * degrees.
         */
        const val KEY_SQUAT_TORSO_LEAN = "maxTorsoLeanDegrees"
        const val KEY_SQUAT_TOE_OUT_ANGLE = "toeOutAngleDegrees"
        const val KEY_SQUAT_TOE_ANGLE = "toeAngleDifferenceDegrees"
        /**
         * Romanian deadlift keys share most names with the conventional deadlift metrics; the two
         * are told apart only by the enclosing object, romanianDeadliftMetrics or deadliftMetrics.
         */
        const val KEY_ROMANIAN_DEADLIFT_MIN_RETURN_HINGE = "minimumReturnedHingeFlexionDegrees"
        /**
         * minimumBackRoundingAngleDegrees is read by the deadlift, Romanian deadlift and bent-over
         * row decoders, each time with the range 0 to 180.
         */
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
        /**
         * maxNeckForwardRatio is 0.0 to 10.0 wherever it is read: deadlift, Romanian deadlift,
         * bent-over row, sit-up, crunch and plank.
         */
        const val KEY_ROMANIAN_DEADLIFT_MAX_NECK_FORWARD = "maxNeckForwardRatio"
        const val KEY_ROMANIAN_DEADLIFT_MAX_WEIGHT_PATH =
            "maxWeightPathOffsetRatio"
        /**
         * The two angle-difference fields take 0 to 180 degrees, while the hip level difference is
         * a ratio of 0.0 to 10.0.
         */
        const val KEY_ROMANIAN_DEADLIFT_MAX_HIP_SYMMETRY =
            "maxHipAngleDifferenceDegrees"
        const val KEY_ROMANIAN_DEADLIFT_MAX_KNEE_MOVEMENT =
            "maxKneeToHipMovementRatio"
        const val KEY_ROMANIAN_DEADLIFT_MAX_HIP_LEVEL = "maxHipLevelDifferenceRatio"
        const val KEY_ROMANIAN_DEADLIFT_TEMPO_CONTROL = "tempoControlPercent"
        const val KEY_ROMANIAN_DEADLIFT_RETURN_CONTROL = "returnControlPercent"
        const val KEY_ROMANIAN_DEADLIFT_NECK_CONTROL = "neckPositionPercent"
        const val KEY_ROMANIAN_DEADLIFT_HIP_CENTERING = "hipCenteringPercent"
        /**
         * The Romanian deadlift working side also allows BILATERAL, as do the deadlift and front
         * raise decoders; the others accept only LEFT or RIGHT.
         */
        const val KEY_ROMANIAN_DEADLIFT_WORKING_SIDE = "workingSide"
        /**
         * Both lunge knee flexion values are angles of 0 to 180 degrees, bounded separately.
         */
        const val KEY_REVERSE_LUNGE_LEAD_KNEE_FLEXION = "leadKneeFlexionDegrees"
        const val KEY_REVERSE_LUNGE_REAR_KNEE_FLEXION = "rearKneeFlexionDegrees"
        const val KEY_REVERSE_LUNGE_STANCE_LENGTH = "stanceLengthRatio"
        const val KEY_REVERSE_LUNGE_LEAD_KNEE_TRACKING = "leadKneeTrackingPercent"
        const val KEY_REVERSE_LUNGE_REAR_KNEE_CONTROL = "rearKneeControlPercent"
        const val KEY_REVERSE_LUNGE_FRONT_FOOT_STABILITY = "frontFootStabilityPercent"
        const val KEY_REVERSE_LUNGE_HIP_LEVEL = "hipLevelPercent"
        const val KEY_REVERSE_LUNGE_TORSO_CONTROL = "torsoControlPercent"
        /**
         * The reverse lunge stores its side under leadingSide instead of workingSide, and only
         * LEFT or RIGHT are kept.
         */
        const val KEY_REVERSE_LUNGE_LEADING_SIDE = "leadingSide"
        /**
         * Also read by decodeCrunchMetrics, which bounds it to the same 0 to 180 degrees.
         */
        const val KEY_SIT_UP_MIN_TORSO_ANGLE = "minimumTorsoHipKneeAngleDegrees"
        /**
         * maxHipTravelRatio is unsigned, 0.0 to 10.0, everywhere it is read.
         */
        const val KEY_SIT_UP_MAX_HIP_TRAVEL = "maxHipTravelRatio"
        const val KEY_SIT_UP_MAX_NECK_FORWARD = "maxNeckForwardRatio"
        const val KEY_SIT_UP_TORSO_RANGE = "torsoRangeControlPercent"
        const val KEY_SIT_UP_FLOOR_RETURN = "floorReturnPercent"
        const val KEY_SIT_UP_KNEE_CONTROL = "kneePositionControlPercent"
        const val KEY_SIT_UP_NECK_CONTROL = "neckPositionPercent"
        const val KEY_SIT_UP_WORKING_SIDE = "workingSide"
        /**
         * Step-up ratios are unsigned and accepted from 0.0 to 10.0.
         */
        const val KEY_STEP_UP_MAX_HIP_RISE = "maxHipRiseRatio"
        const val KEY_STEP_UP_MAX_KNEE_DRIVE = "maxKneeDriveRatio"
        const val KEY_STEP_UP_KNEE_TRACKING = "kneeTrackingPercent"
        const val KEY_STEP_UP_FOOT_STABILITY = "footStabilityPercent"
        const val KEY_STEP_UP_TORSO_CONTROL = "torsoControlPercent"
        const val KEY_STEP_UP_WORKING_SIDE = "workingSide"
        /**
         * Names of the nested metrics objects inside a rep's quality object; decodeRepQuality
         * looks up each one independently, so one exercise's object failing to decode leaves the
         * others untouched.
         */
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
        /**
         * Sets array inside an entry; an entry whose sets all fail to decode, or that has no
         * array, is dropped.
         */
        const val KEY_SETS = "sets"
        /**
         * Set index within an entry, read by decodeSets and required there.
         */
        const val KEY_SET_NUMBER = "setNumber"
        const val KEY_WEIGHT_KG = "weightKg"
        /**
         * Optional reps in reserve, 0 to MAX_RIR when present; an out-of-range value drops the set
         * rather than only the field.
         */
        const val KEY_RIR = "rir"
        /**
         * Optional rest after the set in seconds; any non-negative Int is accepted, which is why
         * MAX_REST_SECONDS equals Int.MAX_VALUE.
         */
        const val KEY_REST_AFTER_SECONDS = "restAfterSeconds"
        /**
         * Written by save into every document and used as the top of the range decode accepts;
         * raising it lets decode read the new version while still accepting 1 up to the old value.
         */
        const val SCHEMA_VERSION = 4
        /**
         * Same value as the 1..1_000 literal that decodeSets and decodeRepRecords check for
         * planned reps, completed reps and rep numbers; changing one without the other makes them
         * disagree.
         */
        const val MAX_REPS = 1_000
        /**
         * Same value as the rep duration ceiling literal in decodeRepRecords, 120 seconds in
         * milliseconds.
         */
        const val MAX_REP_DURATION_MS = 120_000L
        /**
         * Same value as the 1..100 literal for set numbers in decodeSets.
         */
        const val MAX_SET_NUMBER = 100
        /**
         * Same ceiling as the 0.0..1_000.0 kg literal used for set and rep weights.
         */
        const val MAX_WEIGHT_KG = 1_000.0
        /**
         * Same ceiling as the 0..10 literal for rir in decodeSets.
         */
        const val MAX_RIR = 10
        /**
         * Same bound as the Int.MAX_VALUE literal passed for restAfterSeconds, so only negative
         * rest values are rejected.
         */
        const val MAX_REST_SECONDS = Int.MAX_VALUE

        /**
         * Deprecated string keys used to store workout history fields for each exercise.
         */
        @Deprecated("") const val KEY_HISTORY = "workout_history_v1"
        /**
         * loadScope and loadEquipment are the strings decodeSets reads by literal, and only for
         * sets that carry a weight.
         */
        @Deprecated("") const val KEY_LOAD_SCOPE = "loadScope"
        @Deprecated("") const val KEY_LOAD_EQUIPMENT = "loadEquipment"
        /**
         * id is read by literal at both entry and set level and must be non-blank in each.
         */
        @Deprecated("") const val KEY_ID = "id"
        /**
         * decodeEntry defaults isCompleted to true when this key is missing.
         */
        @Deprecated("") const val KEY_IS_COMPLETED = "isCompleted"
        /**
         * formCueCount defaults to 0 when missing and rejects the entry when negative.
         */
        @Deprecated("") const val KEY_FORM_CUE_COUNT = "formCueCount"
        /**
         * plannedReps must be 1 to 1000 for a set to load; a missing value reads as 0 and skips
         * the set.
         */
        @Deprecated("") const val KEY_PLANNED_REPS = "plannedReps"
        /**
         * Plank keys match the literals decodePlankMetrics reads; the plank side accepts only LEFT
         * or RIGHT.
         */
        @Deprecated("") const val KEY_PLANK_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_PLANK_BODY_LINE_CONTROL = "bodyLineControlPercent"
        @Deprecated("") const val KEY_PLANK_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_PLANK_HIP_STABILITY = "hipStabilityPercent"

        @Deprecated("") const val KEY_PLANK_NECK_CONTROL = "neckPositionPercent"
        @Deprecated("") const val KEY_PLANK_WRIST_CONTROL = "wristStackControlPercent"
        /**
         * The plank body line angle is bounded to 0 to 180 degrees, like the mountain climber
         * field of the same name.
         */
        @Deprecated("") const val KEY_PLANK_MIN_BODY_LINE = "minimumBodyLineAngleDegrees"
        @Deprecated("") const val KEY_PLANK_MAX_HIP_TRAVEL = "maxHipTravelRatio"
        @Deprecated("") const val KEY_PLANK_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
        @Deprecated("") const val KEY_PLANK_MAX_NECK_FORWARD = "maxNeckForwardRatio"
        @Deprecated("") const val KEY_PLANK_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        /**
         * bodyLineControlPercent is read by the push-up, plank and mountain climber decoders, each
         * from its own object.
         */
        @Deprecated("") const val KEY_PUSH_UP_BODY_LINE_CONTROL = "bodyLineControlPercent"
        @Deprecated("") const val KEY_INCLINE_PUSH_UP_WORKING_SIDE = "workingSide"
        /**
         * Incline push-up support height is a signed ratio, -10.0 to 10.0.
         */
        @Deprecated("") const val KEY_INCLINE_PUSH_UP_SUPPORT_HEIGHT = "wristSupportHeightRatio"
        @Deprecated("") const val KEY_INCLINE_PUSH_UP_SUPPORT_CONTROL = "supportHeightControlPercent"
        @Deprecated("") const val KEY_PULL_UP_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_PULL_UP_PULL_RANGE_CONTROL = "pullRangeControlPercent"
        @Deprecated("") const val KEY_PULL_UP_TOP_CLEARANCE_CONTROL = "topClearanceControlPercent"
        @Deprecated("") const val KEY_PULL_UP_TEMPO_CONTROL = "tempoControlPercent"
        @Deprecated("") const val KEY_PULL_UP_RETURN_CONTROL = "returnControlPercent"
        @Deprecated("") const val KEY_PULL_UP_ARM_SYMMETRY = "armSymmetryPercent"
        @Deprecated("") const val KEY_PULL_UP_TORSO_CONTROL = "torsoControlPercent"
        /**
         * maxHeadOverHandsRatio is the one signed pull-up ratio, -10.0 to 10.0.
         */
        @Deprecated("") const val KEY_PULL_UP_MAX_HEAD_OVER_HANDS = "maxHeadOverHandsRatio"
        @Deprecated("") const val KEY_PULL_UP_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
        @Deprecated("") const val KEY_PULL_UP_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        @Deprecated("") const val KEY_PULL_UP_MAX_UPPER_ARM_TORSO = "maxUpperArmTorsoAngleDegrees"
        /**
         * Grip width is a ratio of 0.0 to 10.0 in both the pull-up and deadlift decoders.
         */
        @Deprecated("") const val KEY_PULL_UP_GRIP_WIDTH = "gripWidthRatio"
        @Deprecated("") const val KEY_PULL_UP_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
        @Deprecated("") const val KEY_PULL_UP_MAX_BODY_RISE = "maxBodyRiseRatio"
        @Deprecated("") const val KEY_PULL_UP_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        @Deprecated("") const val KEY_PULL_UP_MAX_SPEED = "maxMovementSpeedRatio"
        @Deprecated("") const val KEY_PULL_UP_ELBOW_PATH_CONTROL = "elbowPathControlPercent"
        @Deprecated("") const val KEY_PULL_UP_MAX_ELBOW_PATH = "maxElbowPathDeviationDegrees"
        @Deprecated("") const val KEY_PULL_UP_BODY_RISE_CONTROL = "bodyRiseControlPercent"
        @Deprecated("") const val KEY_PULL_UP_WRIST_PATH_CONTROL = "wristPathControlPercent"
        /**
         * Glute bridge and hip thrust share most key names, including minimumReturnedHipLiftRatio,
         * and differ only in the enclosing metrics object.
         */
        @Deprecated("") const val KEY_GLUTE_BRIDGE_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_HIP_LIFT_CONTROL = "hipLiftControlPercent"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_HIP_EXTENSION_CONTROL = "hipExtensionControlPercent"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_KNEE_ANGLE_CONTROL = "kneeAngleControlPercent"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_KNEE_TRACKING = "kneeTrackingPercent"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_RETURN_CONTROL = "returnControlPercent"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_MAX_HIP_LIFT = "maxHipLiftRatio"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_MIN_RETURN_LIFT = "minimumReturnedHipLiftRatio"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_MIN_KNEE_ANGLE = "minimumKneeAngleDegrees"
        /**
         * Minimum and maximum knee angles are bounded separately to 0 to 180 degrees.
         */
        @Deprecated("") const val KEY_GLUTE_BRIDGE_MAX_KNEE_ANGLE = "maximumKneeAngleDegrees"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_MAX_KNEE_OFFSET = "maxKneeToAnkleOffsetRatio"
        @Deprecated("") const val KEY_GLUTE_BRIDGE_MAX_HIP_ANGLE = "maxHipAngleDegrees"
        /**
         * Lateral raise metrics carry no working side; decodeLateralRaiseMetrics doesn't read one.
         */
        @Deprecated("") const val KEY_LATERAL_RAISE_SHOULDER_HEIGHT_CONTROL = "shoulderHeightControlPercent"
        @Deprecated("") const val KEY_LATERAL_RAISE_ELBOW_CONTROL = "elbowControlPercent"
        @Deprecated("") const val KEY_LATERAL_RAISE_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_LATERAL_RAISE_MIN_ARM_ELEVATION = "minimumArmElevationAtTopDegrees"
        /**
         * Both lateral raise wrist lift ratios are signed, -10.0 to 10.0.
         */
        @Deprecated("") const val KEY_LATERAL_RAISE_MIN_WRIST_LIFT = "minimumWristLiftAtTopRatio"
        @Deprecated("") const val KEY_LATERAL_RAISE_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
        @Deprecated("") const val KEY_LATERAL_RAISE_MAX_ARM_ELEVATION = "maxArmElevationDegrees"
        @Deprecated("") const val KEY_LATERAL_RAISE_MAX_WRIST_LIFT = "maxWristLiftRatio"
        @Deprecated("") const val KEY_LATERAL_RAISE_MAX_ELEVATION_DIFF = "maxArmElevationDifferenceDegrees"
        @Deprecated("") const val KEY_LATERAL_RAISE_ARM_SYMMETRY = "armSymmetryPercent"
        /**
         * The front raise side accepts BILATERAL as well as LEFT and RIGHT.
         */
        @Deprecated("") const val KEY_FRONT_RAISE_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_FRONT_RAISE_TEMPO_CONTROL = "tempoControlPercent"
        @Deprecated("") const val KEY_FRONT_RAISE_RETURN_CONTROL = "returnControlPercent"
        @Deprecated("") const val KEY_FRONT_RAISE_SHOULDER_HEIGHT_CONTROL = "shoulderHeightControlPercent"
        @Deprecated("") const val KEY_FRONT_RAISE_WRIST_PATH_CONTROL = "wristPathControlPercent"
        @Deprecated("") const val KEY_FRONT_RAISE_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_FRONT_RAISE_ELBOW_CONTROL = "elbowControlPercent"
        @Deprecated("") const val KEY_FRONT_RAISE_MIN_WRIST_LIFT = "minimumWristLiftAtTopRatio"
        @Deprecated("") const val KEY_FRONT_RAISE_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
        @Deprecated("") const val KEY_FRONT_RAISE_MAX_WRIST_LIFT = "maxWristLiftRatio"
        @Deprecated("") const val KEY_FRONT_RAISE_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
        @Deprecated("") const val KEY_FRONT_RAISE_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        @Deprecated("") const val KEY_FRONT_RAISE_MAX_SPEED = "maxMovementSpeedRatio"
        @Deprecated("") const val KEY_FRONT_RAISE_ARM_SYMMETRY = "armSymmetryPercent"
        /**
         * Face pull metrics are read from facePullMetrics; none of its ratios are signed.
         */
        @Deprecated("") const val KEY_FACE_PULL_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_FACE_PULL_PULL_RANGE_CONTROL = "pullRangeControlPercent"
        @Deprecated("") const val KEY_FACE_PULL_RETURN_CONTROL = "returnControlPercent"
        @Deprecated("") const val KEY_FACE_PULL_SHOULDER_ROTATION_CONTROL = "shoulderRotationControlPercent"
        @Deprecated("") const val KEY_FACE_PULL_WRIST_PATH_CONTROL = "wristPathControlPercent"
        @Deprecated("") const val KEY_FACE_PULL_TEMPO_CONTROL = "tempoControlPercent"
        @Deprecated("") const val KEY_FACE_PULL_TORSO_CONTROL = "torsoControlPercent"
        /**
         * For good mornings these keys are passed by position, so the order of arguments in
         * decodeGoodMorningMetrics matters.
         */
        @Deprecated("") const val KEY_GOOD_MORNING_KNEE_CONTROL = "kneeControlPercent"
        @Deprecated("") const val KEY_GOOD_MORNING_NECK_POSITION = "neckPositionPercent"
        @Deprecated("") const val KEY_GOOD_MORNING_SPINE_NEUTRALITY = "spineNeutralityPercent"
        @Deprecated("") const val KEY_GOOD_MORNING_HINGE_FLEXION = "hingeFlexionDegrees"
        @Deprecated("") const val KEY_GOOD_MORNING_HIP_SHIFT = "maxHipShiftRatio"
        @Deprecated("") const val KEY_GOOD_MORNING_WEIGHT_PATH = "maxWeightPathOffsetRatio"
        @Deprecated("") const val KEY_GOOD_MORNING_TORSO_LEAN = "maxTorsoLeanDegrees"
        /**
         * Hammer curl keys include a grip proxy percent that no other decoder reads.
         */
        @Deprecated("") const val KEY_HAMMER_CURL_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_HAMMER_CURL_RANGE_CONTROL = "curlRangeControlPercent"
        @Deprecated("") const val KEY_HAMMER_CURL_RETURN_CONTROL = "returnControlPercent"
        @Deprecated("") const val KEY_HAMMER_CURL_TEMPO_CONTROL = "tempoControlPercent"
        @Deprecated("") const val KEY_HAMMER_CURL_ELBOW_PATH_CONTROL = "elbowPathControlPercent"
        @Deprecated("") const val KEY_HAMMER_CURL_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_HAMMER_CURL_WRIST_PATH_CONTROL = "wristPathControlPercent"
        @Deprecated("") const val KEY_HAMMER_CURL_MIN_ELBOW_FLEXION = "minimumElbowFlexionDegrees"
        @Deprecated("") const val KEY_HAMMER_CURL_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        @Deprecated("") const val KEY_HAMMER_CURL_MAX_SPEED = "maxMovementSpeedRatio"
        @Deprecated("") const val KEY_HAMMER_CURL_MAX_ELBOW_DRIFT = "maxElbowDriftDegrees"
        @Deprecated("") const val KEY_HAMMER_CURL_MAX_TORSO_LEAN = "maxTorsoLeanDegrees"
        @Deprecated("") const val KEY_HAMMER_CURL_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
        @Deprecated("") const val KEY_HAMMER_CURL_ARM_SYMMETRY = "armSymmetryPercent"
        @Deprecated("") const val KEY_HAMMER_CURL_GRIP_PROXY = "gripNeutralityProxyPercent"
        /**
         * Hip thrust adds lockout, foot pressure, torso, speed and tempo fields to the glute
         * bridge set.
         */
        @Deprecated("") const val KEY_HIP_THRUST_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_HIP_THRUST_HIP_LIFT_CONTROL = "hipLiftControlPercent"
        @Deprecated("") const val KEY_HIP_THRUST_KNEE_ANGLE_CONTROL = "kneeAngleControlPercent"
        @Deprecated("") const val KEY_HIP_THRUST_RETURN_CONTROL = "returnControlPercent"
        @Deprecated("") const val KEY_HIP_THRUST_TEMPO_CONTROL = "tempoControlPercent"
        @Deprecated("") const val KEY_HIP_THRUST_LOCKOUT_CONTROL = "lockoutControlPercent"
        @Deprecated("") const val KEY_HIP_THRUST_FOOT_CONTROL = "footPressureControlPercent"
        @Deprecated("") const val KEY_HIP_THRUST_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_HIP_THRUST_MIN_KNEE_ANGLE = "minimumKneeAngleDegrees"
        @Deprecated("") const val KEY_HIP_THRUST_MAX_KNEE_ANGLE = "maximumKneeAngleDegrees"
        @Deprecated("") const val KEY_HIP_THRUST_MAX_HIP_ANGLE = "maxHipAngleDegrees"
        @Deprecated("") const val KEY_HIP_THRUST_MAX_HIP_LIFT = "maxHipLiftRatio"
        @Deprecated("") const val KEY_HIP_THRUST_MAX_KNEE_OFFSET = "maxKneeToAnkleOffsetRatio"
        @Deprecated("") const val KEY_HIP_THRUST_MAX_SPEED = "maxMovementSpeedRatio"
        @Deprecated("") const val KEY_HIP_THRUST_MAX_FOOT_PRESSURE = "maxFootPressureOffsetRatio"
        @Deprecated("") const val KEY_HIP_THRUST_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
        @Deprecated("") const val KEY_HIP_THRUST_KNEE_TRACKING = "kneeTrackingPercent"
        @Deprecated("") const val KEY_HIP_THRUST_MIN_RETURN_LIFT = "minimumReturnedHipLiftRatio"
        /**
         * Incline dumbbell press keys mirror the barbell bench press ones with dumbbell-path names
         * in place of bar-path names.
         */
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_TEMPO_CONTROL = "tempoControlPercent"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_RETURN_CONTROL = "returnControlPercent"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_DUMBBELL_CONTROL = "dumbbellPathControlPercent"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_ELBOW_CONTROL = "elbowPathControlPercent"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MIN_DUMBBELL_HEIGHT = "minimumDumbbellPathHeightRatio"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_REACH = "maxPressReachRatio"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_SPEED = "maxMovementSpeedRatio"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_WRIST_SYMMETRY = "wristSymmetryPercent"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_WRIST_LEVEL = "maxWristLevelDifferenceRatio"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_DUMBBELL_OFFSET = "maxDumbbellPathHorizontalOffsetRatio"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_DEPTH_CONTROL = "dumbbellPathDepthControlPercent"
        @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_ELBOW_PATH = "maxElbowPathDeviationDegrees"
        /**
         * Jumping jack metrics have no side field; both arm lift ratios are signed.
         */
        @Deprecated("") const val KEY_JUMPING_JACK_ARM_OPEN_CONTROL = "armOpenControlPercent"
        @Deprecated("") const val KEY_JUMPING_JACK_FOOT_OPEN_CONTROL = "footOpenControlPercent"
        @Deprecated("") const val KEY_JUMPING_JACK_ARM_FOOT_SYNC = "armFootSynchronizationPercent"
        @Deprecated("") const val KEY_JUMPING_JACK_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_JUMPING_JACK_MIN_ARM_LIFT = "minimumArmLiftAtOpenRatio"
        @Deprecated("") const val KEY_JUMPING_JACK_MAX_ARM_LIFT = "maxArmLiftRatio"
        @Deprecated("") const val KEY_JUMPING_JACK_MAX_ANKLE_SPREAD = "maxAnkleSpreadRatio"
        @Deprecated("") const val KEY_JUMPING_JACK_MAX_TORSO_LEAN = "maxTorsoLeanDegrees"
        @Deprecated("") const val KEY_JUMPING_JACK_MAX_HIP_TRAVEL = "maxHipTravelRatio"
        /**
         * High knees and mountain climbers share the knee drive names and accept only LEFT or
         * RIGHT sides.
         */
        @Deprecated("") const val KEY_HIGH_KNEES_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_HIGH_KNEES_HEIGHT_CONTROL = "kneeHeightControlPercent"
        @Deprecated("") const val KEY_HIGH_KNEES_PATH_CONTROL = "kneePathControlPercent"
        @Deprecated("") const val KEY_HIGH_KNEES_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_HIGH_KNEES_SINGLE_KNEE_CONTROL = "singleKneeControlPercent"
        @Deprecated("") const val KEY_HIGH_KNEES_MAX_PATH_OFFSET = "maxKneeToAnkleOffsetRatio"
        @Deprecated("") const val KEY_HIGH_KNEES_MIN_RAISED_DRIVE = "minimumRaisedKneeDriveRatio"
        @Deprecated("") const val KEY_HIGH_KNEES_MAX_DRIVE = "maxKneeDriveRatio"
        @Deprecated("") const val KEY_HIGH_KNEES_MAX_OPPOSITE_DRIVE = "maxOppositeKneeDriveRatio"
        @Deprecated("") const val KEY_HIGH_KNEES_MAX_HIP_TRAVEL = "maxHipTravelRatio"
        @Deprecated("") const val KEY_HIGH_KNEES_MAX_TORSO_LEAN = "maxTorsoLeanDegrees"
        /**
         * Mountain climber keys combine the knee drive fields with plank-style body line and hip
         * fields.
         */
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_WORKING_SIDE = "workingSide"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_BODY_LINE_CONTROL = "bodyLineControlPercent"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_HEIGHT_CONTROL = "kneeHeightControlPercent"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_HIP_STABILITY = "hipStabilityPercent"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_SINGLE_KNEE_CONTROL = "singleKneeControlPercent"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_TORSO_CONTROL = "torsoControlPercent"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MIN_BODY_LINE = "minimumBodyLineAngleDegrees"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MIN_RAISED_DRIVE = "minimumRaisedKneeDriveRatio"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MAX_DRIVE = "maxKneeDriveRatio"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MAX_OPPOSITE_DRIVE = "maxOppositeKneeDriveRatio"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MAX_HIP_TRAVEL = "maxHipTravelRatio"
        @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
    }

    /**
     * Turns one stored entry object into a WorkoutHistoryEntry, or returns null so decode skips
     * it. Required: a non-blank id, a day that WorkoutDay.fromId resolves, a positive start, a
     * completion not before the start, a non-negative duration and camera rep count, and at least
     * one valid set. isCompleted, trackingInterruptionCount and formCueCount have defaults, and
     * sharing never leads to a null result.
     */
    private fun decodeEntry(json: JSONObject): WorkoutHistoryEntry? {
        // optString yields an empty string for a missing id, which isNotBlank rejects, as it does
        // an id made only of spaces.
        val id = json.optString("id").takeIf { it.isNotBlank() } ?: return null
        // The day string goes to WorkoutDay.fromId unchanged; a null result rejects the entry.
        val day = WorkoutDay.fromId(json.optString("day")) ?: return null
        // 0 stands for missing, so a missing, zero or negative start rejects the entry.
        val started = json.optLong("startedAtEpochMs", 0L)
            .takeIf { it > 0L } ?: return null
        // Must be at or after the start; e.g. started 5000 and completed 4999 rejects the entry,
        // while equal values pass.
        val completed = json.optLong("completedAtEpochMs", 0L)
            .takeIf { it >= started } ?: return null
        // Missing reads as -1 and rejects the entry; 0 is allowed. No relation to the two
        // timestamps is checked here.
        val duration = json.optLong("durationMs", -1L)
            .takeIf { it >= 0L } ?: return null
        // Read from cameraCountedReps and required; the -1 fallback rejects a missing value, while
        // 0 reps is accepted.
        val cameraCounted = json.optInt("cameraCountedReps", -1)
            .takeIf { it >= 0 } ?: return null
        // Entries stored without this flag load as completed.
        val isCompleted = json.optBoolean("isCompleted", true)
        // A missing count defaults to 0; only a negative stored value rejects the entry.
        val interruptions = json.optInt("trackingInterruptionCount", 0)
            .takeIf { it >= 0 } ?: return null
        val formCues = json.optInt("formCueCount", 0)
            .takeIf { it >= 0 } ?: return null
        // A missing sets array and one whose every set fails in decodeSets both become an empty
        // list, which takeIf then rejects.
        val sets = json.optJSONArray("sets")?.let { decodeSets(it) }
            .orEmpty()
            .takeIf { it.isNotEmpty() } ?: return null
        // This constructor call isn't wrapped in runCatching, unlike RepRecord's; if it throws,
        // decode's outer runCatching catches it and the whole history loads as empty.
        return WorkoutHistoryEntry(
            id = id,
            workoutDay = day,
            startedAtEpochMs = started,
            completedAtEpochMs = completed,
            durationMs = duration,
            totalCameraCountedReps = cameraCounted,
            sets = sets,
            isCompleted = isCompleted,
            trackingInterruptionCount = interruptions,
            formCueCount = formCues,
            sharing = json.decodeSharing()
        )
    }

    /**
     * Decodes each set object on its own and skips any that break a rule, so one bad set costs
     * only itself. Required: non-blank id, exerciseId and exerciseTitle, a set number of 1 to 100,
     * planned and completed reps of 1 to 1000 each and a positive completion time. Weight, rir and
     * rest are optional, but a present value out of range skips the set. decodeEntry rejects the
     * entry only when nothing survives.
     */
    private fun decodeSets(array: JSONArray): List<LoggedSet> {
        val result = mutableListOf<LoggedSet>()
        for (index in 0 until array.length()) {
            // A non-object element in the sets array is skipped.
            val json = array.optJSONObject(index) ?: continue
            val id = json.optString("id").takeIf { it.isNotBlank() } ?: continue
            // exerciseId and exerciseTitle are taken as stored, checked only for being non-blank.
            val exerciseId = json.optString("exerciseId")
                .takeIf { it.isNotBlank() } ?: continue
            val title = json.optString("exerciseTitle")
                .takeIf { it.isNotBlank() } ?: continue
            // Missing reads as 0 and fails 1..100, so the set number is effectively required.
            val setNumber = json.optInt("setNumber", 0)
                .takeIf { it in 1..100 } ?: continue
            val planned = json.optInt("plannedReps", 0)
                .takeIf { it in 1..1_000 } ?: continue
            // Completed reps must be at least 1 and aren't compared with plannedReps; e.g. planned
            // 8 and completed 12 both pass.
            val completed = json.optInt("completedReps", 0)
                .takeIf { it in 1..1_000 } ?: continue
            // Read from the set's own completedAtEpochMs and passed on as the LoggedSet completion
            // time; a missing or non-positive value skips the set.
            val startedAt = json.optLong("completedAtEpochMs", 0L)
                .takeIf { it > 0L } ?: continue
            // Present-but-null counts as absent and gives an unweighted set, while a present
            // number outside 0 to 1000 skips the set. Example: weightKg 1200 drops the set,
            // weightKg null keeps it with no weight.
            val weightKg = if (json.has("weightKg") && !json.isNull("weightKg")) {
                json.optionalBoundedDouble("weightKg", 0.0, 1_000.0) ?: continue
            } else {
                null
            }
            // An unweighted set is forced to NONE equipment whatever string is stored, so the
            // weight and equipment fields can't disagree after loading.
            val equipment = if (weightKg == null) {
                LoadEquipment.NONE
            } else {
                // The stored string goes to LoadEquipment.fromStableId with no trimming or case
                // change.
                LoadEquipment.fromStableId(json.optString("loadEquipment"))
            }
            // Scope follows the same rule as equipment: TOTAL for unweighted sets, otherwise
            // whatever LoadScope.fromStableId returns for the stored string.
            val loadScope = if (weightKg == null) {
                LoadScope.TOTAL
            } else {
                LoadScope.fromStableId(json.optString("loadScope"))
            }
            // Same present-versus-null split as weight: null means no rir, while a value outside
            // 0..10, or one optInt can't read as a number, skips the set.
            val rir = if (json.has("rir") && !json.isNull("rir")) {
                json.optionalBoundedInt("rir", 0, 10)
                    ?: continue
            } else {
                null
            }
            // Rest accepts any non-negative Int; a negative stored value skips the set.
            val restAfterSeconds = if (json.has("restAfterSeconds") && !json.isNull("restAfterSeconds")) {
                json.optionalBoundedInt("restAfterSeconds", 0, Int.MAX_VALUE)
                    ?: continue
            } else {
                null
            }
            // A missing repRecords array yields an empty list instead of skipping the set, so sets
            // stored without per-rep data still load.
            val repRecords = json.optJSONArray("repRecords")
                ?.let { decodeRepRecords(it) }
                .orEmpty()
            // Like the entry constructor, this call isn't guarded; an exception thrown here ends
            // in decode's runCatching and empties the whole loaded history.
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
        // toList copies the collected sets into a new list so the mutable builder isn't handed
        // out.
        return result.toList()
    }

    /**
     * Decodes each rep object on its own, skipping invalid ones, and never rejects the set; a set
     * whose reps all fail keeps an empty rep list. Required: rep number 1 to 1000, positive start,
     * end not before start, duration 1 to 120000 ms and cadence 0.5 to 120 reps per minute. Weight
     * and quality are optional, and a quality that fails to decode leaves the rep in place.
     */
    private fun decodeRepRecords(array: JSONArray): List<RepRecord> {
        val result = mutableListOf<RepRecord>()
        for (index in 0 until array.length()) {
            // A non-object element in the repRecords array is skipped.
            val json = array.optJSONObject(index) ?: continue
            val repNumber = json.optInt("repNumber", 0)
                .takeIf { it in 1..1_000 } ?: continue
            // A missing or non-positive start skips the rep.
            val start = json.optLong("startedAtEpochMs", 0L)
                .takeIf { it > 0L } ?: continue
            // end >= start, so equal timestamps pass here even though durationMs below must still
            // be at least 1.
            val end = json.optLong("completedAtEpochMs", 0L)
                .takeIf { it >= start } ?: continue
            // A missing duration reads as 0 and fails because the range starts at 1. Example:
            // 120000 passes, 120001 skips the rep.
            val duration = json.optLong("durationMs", 0L)
                .takeIf { it in 1L..120_000L } ?: continue
            // NaN marks a missing or non-numeric cadence and is rejected explicitly; e.g. 30.0
            // passes, while 0.4 and 121.0 skip the rep.
            val cadence = json.optDouble("cadenceRepsPerMinute", Double.NaN)
                .takeIf { !it.isNaN() && it in 0.5..120.0 } ?: continue
            // Same rule as set weight: null or absent means no weight, a present value outside 0
            // to 1000 skips the rep.
            val weight = if (json.has("weightKg") && !json.isNull("weightKg")) {
                json.optionalBoundedDouble("weightKg", 0.0, 1_000.0) ?: continue
            } else {
                null
            }
            // optJSONObject gives null for a missing or non-object quality, and a quality that
            // decodeRepQuality rejects is also null; either way the rep is kept.
            val quality = json.optJSONObject("quality")?.let { decodeRepQuality(it) }
            // Only this constructor call is guarded, so an exception from RepRecord drops just
            // this rep instead of emptying the load.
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
        // Returns a new read-only copy of the collected reps.
        return result.toList()
    }

    /**
     * Reads one rep's quality and returns null for the whole object when a required field is
     * missing or out of range, or when symmetry or consistency is present but invalid. Required:
     * rangeOfMotionPercent 0 to 100, non-negative bottom and top pauses, and a cue of 1 to 180
     * characters after trimming. Each exercise's nested metrics object is then decoded by its own
     * decoder, whose null affects only that field, and any exception from the RepQuality
     * constructor also gives null.
     */
    private fun decodeRepQuality(json: JSONObject): RepQuality? {
        // Missing reads as -1 and fails 0..100.
        val romPercent = json.optInt("rangeOfMotionPercent", -1)
            .takeIf { it in 0..100 } ?: return null
        // Both pauses must be present; 0 ms is allowed for either.
        val bottomPause = json.optLong("bottomPauseMs", -1L).takeIf { it >= 0L } ?: return null
        val topPause = json.optLong("topPauseMs", -1L).takeIf { it >= 0L } ?: return null
        // optionalBoundedInt returns null both for absent and for out-of-range values, so the next
        // line tells them apart with has and isNull.
        val symmetry = json.optionalBoundedInt("symmetryPercent", 0, 100)
        // Absent or null symmetry is allowed, but a present invalid one voids the object; e.g.
        // symmetryPercent 140 makes this return null.
        if (json.has("symmetryPercent") && !json.isNull("symmetryPercent") && symmetry == null) return null
        val consistency = json.optionalBoundedInt("consistencyPercent", 0, 100)
        // Same rule for consistency; e.g. consistencyPercent -5 makes this return null.
        if (json.has("consistencyPercent") && !json.isNull("consistencyPercent") && consistency == null) return null
        // trim runs before the length check, so a cue of spaces fails and a padded cue is kept
        // without its padding; length counts UTF-16 chars.
        val cue = json.optString("improvementCue").trim().takeIf { it.length in 1..180 } ?: return null
        // From here each metrics object is optional and independent: a missing key, a non-object
        // value or a null from its decoder leaves just that field null.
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
        // The constructor call is guarded so that an exception from RepQuality turns only this
        // quality into null, leaving the rep with no quality.
        return runCatching {
            RepQuality(
                rangeOfMotionPercent = romPercent,
                bottomPauseMs = bottomPause,
                topPauseMs = topPause,
                symmetryPercent = symmetry,
                consistencyPercent = consistency,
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
     * Builds squat metrics from optional bounded fields, each individually null when absent or
     * outside its range: depthDropRatio 0.0 to 1.0, stanceWidthRatio 0.0 to 10.0, angles 0 to 180
     * degrees and percents 0 to 100. An exception from the constructor also gives null.
     */
    private fun decodeSquatMetrics(json: JSONObject): SquatQualityMetrics? {
        val metrics = runCatching {
            SquatQualityMetrics(
                depthDropRatio = json.optionalBoundedDouble("depthDropRatio", 0.0, 1.0),
                kneeTrackingPercent = json.optionalBoundedInt("kneeTrackingPercent", 0, 100),
                footStabilityPercent = json.optionalBoundedInt("footStabilityPercent", 0, 100),
                maxTorsoLeanDegrees = json.optionalBoundedDouble("maxTorsoLeanDegrees", 0.0, 180.0),
                stanceWidthRatio = json.optionalBoundedDouble("stanceWidthRatio", 0.0, 10.0),
                toeAngleDifferenceDegrees = json.optionalBoundedDouble("toeAngleDifferenceDegrees", 0.0, 180.0),
                toeOutAngleDegrees = json.optionalBoundedDouble("toeOutAngleDegrees", 0.0, 180.0)
            )
        }.getOrNull()
        // Only keep the metrics when at least one value was decoded.
        return metrics?.takeIf {
            // Example: an object holding only kneeTrackingPercent 150 and depthDropRatio 2.0
            // leaves every field null, so the squat metrics are dropped.
            it.depthDropRatio != null || it.kneeTrackingPercent != null ||
                it.footStabilityPercent != null || it.maxTorsoLeanDegrees != null ||
                it.stanceWidthRatio != null || it.toeAngleDifferenceDegrees != null ||
                it.toeOutAngleDegrees != null
        }
    }

    // Decoders that read saved JSON into the quality-metrics models for each exercise, keeping a
    // decoded result only when at least one of its values is present.
    private fun decodeGoodMorningMetrics(json: JSONObject): GoodMorningQualityMetrics? {
        // Arguments are passed by position, so they must follow the parameter order of
        // GoodMorningQualityMetrics; neighbouring parameters share types, so a reorder in the
        // model would still compile but put values in the wrong fields.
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

        // E.g. an object with only spineNeutralityPercent 80 keeps a metrics object whose other
        // six fields are null.
        return metrics.takeIf {
            it.hingeFlexionDegrees != null || it.maxTorsoLeanDegrees != null ||
                it.spineNeutralityPercent != null || it.neckPositionPercent != null ||
                it.kneeControlPercent != null || it.maxHipShiftRatio != null ||
                it.maxWeightPathOffsetRatio != null
        }
    }

    /**
     * Reads 29 positional arguments with the working side first, so like the other positional
     * decoders it depends on the exact parameter order of DeadliftQualityMetrics. Ratios take 0.0
     * to 10.0, angles 0 to 180 degrees and percents 0 to 100, each checked on its own.
     */
    private fun decodeDeadliftMetrics(json: JSONObject): DeadliftQualityMetrics? {
        val metrics = runCatching {
            // Only the known side values are kept; anything else is treated as absent.
            val workingSide = json.optString("workingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT", "BILATERAL") }

            // The side accepts BILATERAL in addition to LEFT and RIGHT; e.g. " bilateral " is
            // trimmed, uppercased and kept as BILATERAL.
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

        // any over a list of every field works because all of them are nullable; the side counts
        // too, so an object with only a valid workingSide is kept.
        return metrics.takeIf {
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

    /**
     * Same pattern as the deadlift decoder with 23 positional arguments in
     * RomanianDeadliftQualityMetrics order; hinge and angle-difference fields take 0 to 180
     * degrees, ratios 0.0 to 10.0 and percents 0 to 100.
     */
    private fun decodeRomanianDeadliftMetrics(json: JSONObject): RomanianDeadliftQualityMetrics? {
        val metrics = runCatching {
            // Only the known side values are kept; anything else is treated as absent.
            val workingSide = json.optString("workingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT", "BILATERAL") }

            // Positional order matters here as well: several adjacent Double? and Int? parameters
            // would accept swapped values without a compile error.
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

        // E.g. a stored workingSide of "CENTER" becomes null and, if no other field is valid, the
        // whole object is dropped.
        return metrics.takeIf {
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

    /**
     * Reads the lunge's leadingSide, not workingSide, and keeps only LEFT or RIGHT; the other
     * eight values pass by position in ReverseLungeQualityMetrics order.
     */
    private fun decodeReverseLungeMetrics(json: JSONObject): ReverseLungeQualityMetrics? {
        val metrics = runCatching {
            // uppercase(Locale.ROOT) keeps the comparison independent of the device language, so
            // "right" becomes RIGHT even where the default locale maps a lowercase i to a dotted
            // capital.
            val leadingSide = json.optString("leadingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }

            // Knee flexion values take 0 to 180 degrees, stance length 0.0 to 10.0 and the four
            // percents 0 to 100.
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

        // Nine fields are checked, matching the nine constructor arguments, so any single valid
        // value keeps the object.
        return metrics.takeIf {
            it.leadingSide != null || it.leadKneeFlexionDegrees != null ||
                it.rearKneeFlexionDegrees != null || it.leadKneeTrackingPercent != null ||
                it.rearKneeControlPercent != null || it.hipLevelPercent != null ||
                it.torsoControlPercent != null || it.stanceLengthRatio != null ||
                it.frontFootStabilityPercent != null
        }
    }

    /**
     * The step-up side accepts only LEFT or RIGHT; knee drive and hip rise ratios are 0.0 to 10.0,
     * and the six arguments go by position.
     */
    private fun decodeStepUpMetrics(json: JSONObject): StepUpQualityMetrics? {
        val metrics = runCatching {
            val workingSide = json.optString("workingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }

            StepUpQualityMetrics(
                workingSide,
                json.optionalBoundedDouble("maxKneeDriveRatio", 0.0, 10.0),
                json.optionalBoundedDouble("maxHipRiseRatio", 0.0, 10.0),
                json.optionalBoundedInt("kneeTrackingPercent", 0, 100),
                json.optionalBoundedInt("torsoControlPercent", 0, 100),
                json.optionalBoundedInt("footStabilityPercent", 0, 100)
            )
        }.getOrNull() ?: return null

        // An object holding only an invalid side and out-of-range ratios is dropped, since every
        // field ends null.
        return metrics.takeIf {
            it.workingSide != null || it.maxKneeDriveRatio != null ||
                it.maxHipRiseRatio != null || it.kneeTrackingPercent != null ||
                it.torsoControlPercent != null || it.footStabilityPercent != null
        }
    }

    /**
     * Builds chest press metrics from seven positional arguments: side, reach and offset ratios of
     * 0.0 to 10.0, an elbow angle of 0 to 180 degrees and three percents.
     */
    private fun decodeChestPressMetrics(json: JSONObject): ChestPressQualityMetrics? {
        val metrics = runCatching {
            val workingSide = json.optString("workingSide")
                .trim()
                .uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }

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

        // Any one of the seven fields, side included, keeps the object.
        return metrics.takeIf {
            it.workingSide != null || it.maxPressReachRatio != null ||
                it.maxElbowAngleDegrees != null || it.wristHeightControlPercent != null ||
                it.elbowPathControlPercent != null || it.torsoControlPercent != null ||
                it.maxWristLateralOffsetRatio != null
        }
    }

    /**
     * Uses named arguments, so the build doesn't depend on parameter order, and computes
     * hasAnyValue inside runCatching; the outcome matches the takeIf pattern used elsewhere.
     * minimumBarPathHeightRatio is signed, -10.0 to 10.0, while the horizontal offset is 0.0 to
     * 10.0.
     */
    private fun decodeBarbellBenchPressMetrics(json: JSONObject): BarbellBenchPressQualityMetrics? {
        return runCatching {
            // Kotlin's uppercase() with no argument uses invariant-locale rules, giving the same
            // result as the uppercase(Locale.ROOT) used by other decoders.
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
            // Seventeen fields, side included, are checked; a field added to the model must be
            // added here too, or an object holding only that field is dropped.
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
            // takeIf returns null when nothing was set, and getOrNull also maps any constructor
            // exception to null.
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    /**
     * Mirrors the bench press decoder field for field, with dumbbell-path names in place of
     * bar-path names; the signed minimumDumbbellPathHeightRatio takes -10.0 to 10.0.
     */
    private fun decodeInclineDumbbellPressMetrics(json: JSONObject): InclineDumbbellPressQualityMetrics? {
        return runCatching {
            // Named arguments, so reordering the model's parameters doesn't shift values here.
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
            // The same 17 fields as the constructor call are checked, side included.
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
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    /**
     * Adds fly reach, elbow softness, dumbbell separation and fly range fields to the
     * dumbbell-path set, 20 fields in all, each bounded on its own; the side accepts only LEFT or
     * RIGHT.
     */
    private fun decodeDumbbellFlyMetrics(json: JSONObject): DumbbellFlyQualityMetrics? {
        return runCatching {
            // maxDumbbellSeparationRatio and maxFlyReachRatio are unsigned, 0.0 to 10.0; only the
            // minimum path height ratio may be negative.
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
            // All 20 fields are listed, so any single valid value keeps the object.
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
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    /**
     * Reads 16 fields by name; maxWristDropRatio is the one signed ratio here, -10.0 to 10.0, and
     * a side other than LEFT or RIGHT becomes null.
     */
    private fun decodeTricepPushdownMetrics(json: JSONObject): TricepPushdownQualityMetrics? {
        return runCatching {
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
            // The check covers the same 16 fields the constructor receives.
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
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    /**
     * Reads 15 dips fields by name; maxShoulderDropRatio is unsigned, 0.0 to 10.0, and the
     * shoulder path angle takes 0 to 180 degrees.
     */
    private fun decodeDipsMetrics(json: JSONObject): DipsQualityMetrics? {
        return runCatching {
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
            // Any one of the 15 fields keeps the object; an object with only out-of-range values
            // is dropped.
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
            metrics.takeIf { hasAnyValue }
        }.getOrNull()
    }

    // Quality metrics for each exercise type are decoded from a JSON object; a decoded result is kept
    // only when at least one field is present.
    private fun decodeDumbbellRowMetrics(json: JSONObject): DumbbellRowQualityMetrics? {
        // The filter is chained after getOrNull, so a constructor exception and an all-null result
        // both end as null through the same ?. chain.
        return runCatching {
            // The side is normalised before the constructor call, so " Left" ends as LEFT while
            // "both" becomes null.
            val workingSide = json.optString("workingSide").trim().uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }
            // maxWristLiftRatio is signed, -10.0 to 10.0; every other ratio here is 0.0 to 10.0.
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
            // Any one of the 16 fields, side included, keeps the object.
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
     * Reads 22 bent-over row fields by name, adding torso range, hinge, back, neck and hip fields
     * to the dumbbell row set; the side accepts only LEFT or RIGHT.
     */
    private fun decodeBentOverRowMetrics(json: JSONObject): BentOverRowQualityMetrics? {
        return runCatching {
            val workingSide = json.optString("workingSide").trim().uppercase(Locale.ROOT)
                .takeIf { it in setOf("LEFT", "RIGHT") }
            // The neck ratio and hip travel ratio are 0.0 to 10.0, the wrist lift ratio signed,
            // and both torso angles 0 to 180 degrees, each bounded on its own.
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
            // All 22 fields are checked, so any single valid value keeps the object.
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
     * Reads 20 pull-up fields by name; maxHeadOverHandsRatio is the signed field, -10.0 to 10.0,
     * and gripWidthRatio is 0.0 to 10.0.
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
            // Any one of the 20 fields keeps the object.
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
     * Reads 19 face pull fields by name; face-to-wrist distance and wrist separation are unsigned
     * ratios of 0.0 to 10.0, and the side accepts only LEFT or RIGHT.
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
            // All 19 fields are checked, side included.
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
     * Reads seven push-up fields by name: a LEFT or RIGHT side, two elbow angles of 0 to 180
     * degrees, three percents and a wrist offset ratio of 0.0 to 10.0.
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
            // Any one of the seven fields keeps the object.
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
     * Reads three fields: the side, a signed support height ratio of -10.0 to 10.0 and a control
     * percent.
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
            // An object whose three values are all absent or out of range becomes null.
            it.workingSide != null || it.wristSupportHeightRatio != null || it.supportHeightControlPercent != null
        }
    }

    /**
     * Reads seven shoulder press fields; the wrist lift ratio is signed, -10.0 to 10.0, while the
     * lateral offset is 0.0 to 10.0.
     */
    private fun decodeShoulderPressMetrics(json: JSONObject): ShoulderPressQualityMetrics? {
        return runCatching {
            ShoulderPressQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // uppercase() with no locale already follows invariant rules, matching the
                    // Locale.ROOT form used in other decoders.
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
     * Reads seven bicep curl fields by name: side, flexion and extension angles, elbow drift
     * angle, and three percents.
     */
    private fun decodeBicepCurlMetrics(json: JSONObject): BicepCurlQualityMetrics? {
        return runCatching {
            BicepCurlQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // Only LEFT or RIGHT are kept after trimming and uppercasing.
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
     * Reads 15 hammer curl fields by name and keeps the object when any one of them, checked
     * through listOf(...).any, is non-null.
     */
    private fun decodeHammerCurlMetrics(json: JSONObject): HammerCurlQualityMetrics? {
        return runCatching {
            HammerCurlQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // Only LEFT or RIGHT are kept; BILATERAL becomes null for hammer curls.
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
     * Reads ten lateral raise fields with no side; both wrist lift ratios are signed, -10.0 to
     * 10.0, and the elevation angles 0 to 180 degrees.
     */
    private fun decodeLateralRaiseMetrics(json: JSONObject): LateralRaiseQualityMetrics? {
        return runCatching {
            // Named arguments, so this build doesn't depend on the model's parameter order.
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
     * Reads 14 front raise fields by name and keeps the object when any is non-null; both wrist
     * lift ratios are signed.
     */
    private fun decodeFrontRaiseMetrics(json: JSONObject): FrontRaiseQualityMetrics? {
        return runCatching {
            FrontRaiseQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // The front raise accepts BILATERAL besides LEFT and RIGHT; e.g. "Bilateral"
                    // is kept as BILATERAL.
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
     * Reads nine jumping jack fields with no side; both arm lift ratios are signed, -10.0 to 10.0,
     * and ankle spread and hip travel are 0.0 to 10.0.
     */
    private fun decodeJumpingJackMetrics(json: JSONObject): JumpingJackQualityMetrics? {
        return runCatching {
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
     * Reads 11 high knees fields by name; all knee drive and offset ratios are unsigned, 0.0 to
     * 10.0.
     */
    private fun decodeHighKneesMetrics(json: JSONObject): HighKneesQualityMetrics? {
        return runCatching {
            HighKneesQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // The two equality checks accept the same values as set membership would, LEFT
                    // or RIGHT only.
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
     * Reads 12 mountain climber fields, combining the knee drive fields with body line, torso and
     * hip fields; the side accepts only LEFT or RIGHT.
     */
    private fun decodeMountainClimberMetrics(json: JSONObject): MountainClimberQualityMetrics? {
        return runCatching {
            MountainClimberQualityMetrics(
                workingSide = json.optString("workingSide").trim().uppercase().takeIf {
                    // Any other side, including BILATERAL, becomes null.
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

    /**
     * Writes an entry with the key names decodeEntry reads, storing the camera total under
     * cameraCountedReps and the day as its stableId, which WorkoutDay.fromId must map back for the
     * entry to load again. Each set goes through TorvaLiaDataExporter.encodeSet; decodeSets reads
     * keys such as exerciseId, exerciseTitle, setNumber and repRecords, so encodeSet must write
     * those names for sets to survive the round trip. The encoder applies none of the decoder's
     * rules, so an entry with no sets is written but skipped on the next load.
     */
    private fun encodeEntry(entry: WorkoutHistoryEntry): JSONObject {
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
                entry.sets.forEach { sets.put(TorvaLiaDataExporter.encodeSet(it)) }
            })
    }
    /**
     * Expression-bodied form of the same pattern: eight sit-up fields, a LEFT or RIGHT side and an
     * optional maxHipTravelRatio of 0.0 to 10.0; java.util.Locale.ROOT is the same Locale imported
     * at the top.
     */
    private fun decodeSitUpMetrics(json: JSONObject): SitUpQualityMetrics? = runCatching {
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
        // Any one of the eight fields keeps the object.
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
     * Reads 11 crunch fields: the sit-up set plus hip stability, movement speed and tempo.
     */
    private fun decodeCrunchMetrics(json: JSONObject): CrunchQualityMetrics? = runCatching {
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
        // All 11 fields are checked, side included.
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
     * Reads 11 plank fields: side, body line percent and angle, hip, wrist, neck and torso fields,
     * each bounded on its own.
     */
    private fun decodePlankMetrics(json: JSONObject): PlankQualityMetrics? = runCatching {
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
        // Any one of the 11 fields keeps the object.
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
     * Reads 11 calf raise fields; both heel rise ratios are signed, -10.0 to 10.0, while ankle and
     * knee angles take 0 to 180 degrees.
     */
    private fun decodeCalfRaiseMetrics(json: JSONObject): CalfRaiseQualityMetrics? = runCatching {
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
        // Any one of the 11 fields keeps the object.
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
     * Reads 12 glute bridge fields; here the hip lift ratios are unsigned, 0.0 to 10.0, and the
     * minimum and maximum knee angles are bounded separately.
     */
    private fun decodeGluteBridgeMetrics(json: JSONObject): GluteBridgeQualityMetrics? = runCatching {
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
        // All 12 fields are checked, side included.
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
     * Reads 18 hip thrust fields, the glute bridge set plus lockout, foot pressure, torso, speed
     * and tempo; hip lift ratios are unsigned, 0.0 to 10.0.
     */
    private fun decodeHipThrustMetrics(json: JSONObject): HipThrustQualityMetrics? = runCatching {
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
        // Any one of the 18 fields keeps the object.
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

    /** Reads a finite double inside a closed bound, or null when it is absent or out of range. */
    private fun JSONObject.optionalBoundedDouble(
        key: String,
        minimum: Double,
        maximum: Double,
    ): Double? {
        // has is false for a missing key and isNull is true for an explicit JSON null; both give
        // null without reading a value.
        if (!has(key) || isNull(key)) return null
        // NaN is the fallback for a value that can't be read as a number, so the next check
        // rejects it.
        val value = optDouble(key, Double.NaN)
        // abs(value) <= Double.MAX_VALUE is false for NaN and both infinities, so only finite
        // numbers reach the closed range test. Example: with bounds -10.0 and 10.0, both -10.0 and
        // 10.0 pass and 10.01 gives null.
        if (!(abs(value) <= Double.MAX_VALUE && value in minimum..maximum)) return null
        return value
    }

    /** Reads an integer inside a closed bound, or null when it is absent or out of range. */
    private fun JSONObject.optionalBoundedInt(
        key: String,
        minimum: Int,
        maximum: Int,
    ): Int? {
        // Absent and explicit null keys both give null here, as in the double reader.
        if (!has(key) || isNull(key)) return null
        // Int.MIN_VALUE works as the unreadable-value marker only because every caller's minimum
        // is 0, which puts it outside the range; with a minimum of Int.MIN_VALUE it would come
        // back as a value.
        val value = optInt(key, Int.MIN_VALUE)
        // The range is closed; e.g. bounds 0..100 keep 0 and 100 and turn 101 or -1 into null.
        return value.takeIf { it in minimum..maximum }
    }

    @Throws(JSONException::class)
    private fun encodeSharing(policy: SharePolicy): JSONObject = JSONObject().put(
        "audience",
        policy.audience.stableId,
    ).put("recipientIds", JSONArray().apply { policy.recipientIds.forEach(::put) })

    // Falls back to private sharing when the stored policy can't be read.
    private fun JSONObject.decodeSharing(): SharePolicy = runCatching {
        // optJSONObject gives null for a missing or non-object sharing value, and the ?. calls
        // then pass null on to ShareAudience.fromStableId.
        val source = optJSONObject("sharing")
        val audience = ShareAudience.fromStableId(source?.optString("audience"))
        // Each slot is read with optString, so recipients come back as strings in stored order; a
        // missing array gives an empty list.
        val recipients = source?.optJSONArray("recipientIds")
            ?.let { array -> List(array.length()) { array.optString(it) } }
            .orEmpty()
        // Recipients matter only for SELECTED; the other audiences get their fixed factory policy
        // and ignore any stored ids.
        when (audience) {
            ShareAudience.PRIVATE -> SharePolicy.privateOnly()
            ShareAudience.COACHES -> SharePolicy.coaches()
            // An exception from selected with these recipients, like any other failure in this
            // block, falls to the privateOnly default.
            ShareAudience.SELECTED -> SharePolicy.selected(recipients)
            ShareAudience.PUBLIC -> SharePolicy.public_()
        }
    }.getOrDefault(SharePolicy.privateOnly())
}
