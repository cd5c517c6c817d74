package com.torvalia.app.data

import android.content.Context
import android.util.Base64
import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.CustomFood
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthLabResult
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.model.WorkoutTemplate
import com.torvalia.app.model.normalizeCustomEquipmentNames
import com.torvalia.app.model.resolvedEquipment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns app data into org.json structures in two shapes: the cloud sync payload from
 * createSyncPayload and the local export file from create. Both use the same per-record encoders.
 * A change to encodeHistory, encodeJournal, encodeFoodWater, encodeSharing or encodeFitnessProfile
 * therefore changes both formats at once.
 */
object TorvaLiaDataExporter {
    /**
     * Written as schemaVersion in the export file only. It is numbered separately from
     * SYNC_SCHEMA_VERSION.
     */
    private const val SCHEMA_VERSION = 2
    /**
     * Written as schemaVersion in the sync payload only. The two version numbers belong to
     * different formats and are not comparable with each other.
     */
    private const val SYNC_SCHEMA_VERSION = 1
    /**
     * Subdirectory of cacheDir that holds exports. cleanupOldExports treats every plain file in it
     * as an expired-export candidate, so unrelated files placed here are deleted after a day.
     */
    private const val DIRECTORY_NAME = "app_export"
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. The Long literals keep the arithmetic in Long,
     * matching System.currentTimeMillis in the threshold subtraction.
     */
    private const val EXPORT_RETENTION_MS = 24L * 60L * 60L * 1000L

    /**
     * Builds the JSON object sent for cloud sync. Every top-level key is always written, even for
     * categories left out. Excluded lists become empty arrays, excluded journal and food sections
     * become empty objects, and an excluded or absent profile becomes JSON null, so the receiver
     * always sees the same set of keys. The section checks below test membership in syncCategories
     * as given. The syncCategories array in the payload lists only the ids that
     * CloudSyncCategory.valid accepts. syncedAtEpochMs is the device clock at the moment of
     * building.
     */
    fun createSyncPayload(
        history: List<WorkoutHistoryEntry>,
        journal: WellnessJournal,
        foodWaterLog: FoodWaterLog? = null,
        fitnessProfile: FitnessProfile? = null,
        progressPhotos: List<Pair<ProgressPhoto, ByteArray>> = emptyList(),
        restoreAfterRemoteDelete: Boolean = false,
        syncCategories: Set<String> = CloudSyncCategory.DEFAULT_IDS,
        syncOutbox: List<SyncOutboxEntry> = emptyList(),
    ): JSONObject = JSONObject()
        .put("schemaVersion", SYNC_SCHEMA_VERSION)
        .put("syncedAtEpochMs", System.currentTimeMillis())
        .put("restoreAfterRemoteDelete", restoreAfterRemoteDelete)
        .put(
            "syncCategories",
            JSONArray().also { categories ->
                syncCategories.filter { CloudSyncCategory.valid(it) }.forEach(categories::put)
            },
        )
        .put(
            "syncTombstones",
            JSONArray().also { tombstones ->
                syncOutbox
                    .filter { it.deleted }
                    .forEach { entry ->
                        tombstones.put(
                            JSONObject()
                                .put("category", entry.category)
                                .put("stableId", entry.stableId)
                                .put("deletedAtEpochMs", entry.updatedAtEpochMs),
                        )
                    }
            },
        )
        .put(
            "workoutHistory",
            JSONArray().also { array ->
                if (CloudSyncCategory.WORKOUTS.stableId in syncCategories) {
                    // The history list is sent whole, with no cap on its length and with full rep
                    // records. Only photos are limited in count and size.
                    history.forEach { array.put(encodeHistory(it)) }
                }
            },
        )
        .put("wellnessJournal", if (CloudSyncCategory.WELLNESS.stableId in syncCategories) encodeSyncJournal(journal, syncCategories) else JSONObject())
        .put("foodWaterLog", if (CloudSyncCategory.FOOD_WATER.stableId in syncCategories) encodeFoodWater(foodWaterLog ?: FoodWaterLog()) else JSONObject())
        .putNullable(
            "fitnessProfile",
            if (CloudSyncCategory.PROFILE.stableId in syncCategories) fitnessProfile?.let(::encodeFitnessProfile) else null,
        )
        .put(
            "progressPhotos",
            JSONArray().also { array ->
                if (CloudSyncCategory.PROGRESS_PHOTOS.stableId in syncCategories) {
                    // The four-photo cap is applied before the size check, so an oversized photo
                    // among the first four still uses up one of the four places and is not
                    // replaced by a later photo. For example, with five photos of 1.2 MB, 300 KB,
                    // 300 KB, 300 KB and 300 KB, only three are sent and the fifth is never looked
                    // at. The order of the caller's list decides which photos are considered.
                    progressPhotos.take(MAX_SYNC_PHOTOS).forEach { (photo, bytes) ->
                        // Oversized photos are left out of the sync payload.
                        if (bytes.size <= 900_000) {
                            // Every photo gets the image/jpeg data URL prefix whatever its bytes
                            // hold. NO_WRAP keeps the Base64 text on one line with no line breaks
                            // inside the string. Base64 grows data by a third: a photo at the
                            // 900,000-byte limit becomes 1,200,000 characters plus the
                            // 23-character prefix, so four such photos add about 4.8 million
                            // characters to the payload.
                            array.put(
                                JSONObject()
                                    .put("id", photo.id)
                                    .put("takenAtEpochMs", photo.takenAtEpochMs)
                                    .put("importedAtEpochMs", photo.importedAtEpochMs)
                                    .put("angle", photo.angle.name)
                                    .putNullable("note", photo.note)
                                    .put("sharing", encodeSharing(photo.sharing))
                                    .put("data", "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)),
                            )
                        }
                    }
                }
            },
        )

    /**
     * Writes a full data export to a JSON file in the app's cache directory and returns that file.
     * The payload is built completely in memory before anything is written. An encoding failure,
     * such as JSONException from a non-finite number, therefore leaves no new file behind. Unlike
     * the sync payload, every section is included whatever the cloud sync categories, including
     * health measurements and lab results. Photo bytes are never included, only photo metadata.
     * Throws IllegalStateException when the export directory cannot be created.
     */
    fun create(
        context: Context,
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        journal: WellnessJournal,
        foodWaterLog: FoodWaterLog,
        settings: AppSettings,
        fitnessProfile: FitnessProfile? = null,
        templates: List<WorkoutTemplate> = emptyList(),
        personalHealth: PersonalHealthLog? = null,
    ): File {
        // cacheDir is private to the app, and the system may delete its contents when storage runs
        // low. The returned file is therefore not guaranteed to last beyond its immediate use.
        val exportDirectory = File(context.cacheDir, DIRECTORY_NAME)
        // mkdirs returns false when the directory already exists, so the exists check has to come
        // first. Without it, every export after the first would throw. Because of the
        // short-circuit, mkdirs runs only when the directory is missing.
        if (!exportDirectory.exists() && !exportDirectory.mkdirs()) {
            throw IllegalStateException("Could not prepare a private data export")
        }
        // Runs before the new file is created, so it can never remove the export being made now.
        // Old exports are cleared only when another export is made; nothing in this object removes
        // them otherwise.
        cleanupOldExports(exportDirectory)
        // Names are precise to the second. Two exports in the same second get the same name, and
        // the second one overwrites the first. The name has the shape
        // torvalia-data-yyyyMMdd-HHmmss.json in the device's local time.
        val exportFile = File(exportDirectory, "torvalia-data-${fileTimestamp()}.json")
        // Key order here is the key order in the written file. personalHealth is JSON null, not
        // missing, when no log is passed, and includesPersonalHealth is true only when it is
        // non-null. The other privacy flags are constant false and describe what this function
        // never writes: photo bytes, generated speech files, the AI service address and API keys.
        // The food and water log is encoded with health measurements and lab results included.
        val payload = JSONObject()
            .put("schemaVersion", SCHEMA_VERSION)
            .put("exportedAtEpochMs", System.currentTimeMillis())
            .put("program", encodeProgram(program))
            .put("workoutTemplates", JSONArray().also { array -> templates.forEach { array.put(encodeTemplate(it)) } })
            .put("workoutHistory", JSONArray().also { array -> history.forEach { array.put(encodeHistory(it)) } })
            .put("wellnessJournal", encodeJournal(journal))
            .put("foodWaterLog", encodeFoodWater(foodWaterLog, true))
            .put("personalHealth", personalHealth?.let(PersonalHealthCodec::encode) ?: JSONObject.NULL)
            .put("settings", encodeSettings(settings))
            .putNullable("fitnessProfile", fitnessProfile?.let(::encodeFitnessProfile))
            .put(
                "privacy",
                JSONObject()
                    .put("includesPhotoBytes", false)
                    .put("includesPersonalHealth", personalHealth != null)
                    .put("includesGeneratedSpeechFiles", false)
                    .put("includesAiServiceAddress", false)
                    .put("includesApiKeys", false),
            )
        // toString(2) pretty-prints with two-space indentation, which makes the file larger but
        // readable. writeText replaces any existing file with the same name.
        exportFile.writeText(payload.toString(2), Charsets.UTF_8)
        // The caller gets the file from the cache directory. It stays there until an export made
        // at least a day later removes it, or until the system clears the cache.
        return exportFile
    }

    /**
     * Writes one key per WorkoutDay, in enum order. A day with no routine gets an empty array
     * rather than a missing key, so the object always holds every day.
     */
    private fun encodeProgram(program: WeeklyProgram): JSONObject {
        val root = JSONObject()
        WorkoutDay.entries.forEach { day ->
            root.put(day.stableId, JSONArray().also { array -> program.routineFor(day).forEach { array.put(encodeRoutineItem(it)) } })
        }
        return root
    }

    /**
     * The repTargets and weightTargetsKg keys are written only when the item has targets.
     * Otherwise they are absent, not JSON null. The presence tests read repTargets and
     * weightTargetsKg, while the values written come from setRepTargets and setWeightTargetsKg.
     * groupId is JSON null for an item with no group.
     */
    private fun encodeRoutineItem(item: RoutineItem): JSONObject = JSONObject()
        .put("id", item.id)
        .put("exerciseId", item.exercise.stableId)
        .put("exerciseTitle", item.displayTitle)
        .putNullable("customTitle", item.customTitle)
        .put("reps", item.reps)
        .put("sets", item.sets)
        .also { encoded ->
            if (item.repTargets.isNotEmpty()) encoded.put("repTargets", JSONArray(item.setRepTargets))
            if (item.weightTargetsKg.isNotEmpty()) {
                // Null entries are written as JSON null, so the array keeps one element per entry
                // of setWeightTargetsKg and positions are preserved for readers that index by set.
                encoded.put("weightTargetsKg", JSONArray().also { array -> item.setWeightTargetsKg.forEach { array.put(it ?: JSONObject.NULL) } })
            }
        }
        .putNullable("groupId", item.groupId)
        .put("groupKind", item.groupKind.stableId)
        .put("transitionRestSeconds", item.transitionRestSeconds)
        .put("roundRestSeconds", item.roundRestSeconds)

    /**
     * Scheduled days are written by stableId, and the routine reuses encodeRoutineItem. Template
     * routines and weekly program routines therefore share one item shape.
     */
    private fun encodeTemplate(template: WorkoutTemplate): JSONObject = JSONObject()
        .put("id", template.id)
        .put("name", template.name)
        .put("createdAtEpochMs", template.createdAtEpochMs)
        .put("scheduledDays", JSONArray().also { days -> template.scheduledDays.forEach { days.put(it.stableId) } })
        .put("routine", JSONArray().also { items -> template.routine.forEach { items.put(encodeRoutineItem(it)) } })

    /**
     * Shared by the export file and the sync payload. A field added here goes to the cloud as well
     * as into the file, with every set, rep record and metrics object nested inside.
     */
    private fun encodeHistory(entry: WorkoutHistoryEntry): JSONObject = JSONObject()
        .put("id", entry.id)
        .put("workoutDay", entry.workoutDay.stableId)
        .put("startedAtEpochMs", entry.startedAtEpochMs)
        .put("completedAtEpochMs", entry.completedAtEpochMs)
        .put("durationMs", entry.durationMs)
        .put("totalCameraCountedReps", entry.totalCameraCountedReps)
        .put("isCompleted", entry.isCompleted)
        .put("trackingInterruptionCount", entry.trackingInterruptionCount)
        .put("formCueCount", entry.formCueCount)
        .put("sharing", encodeSharing(entry.sharing))
        .put("sets", JSONArray().also { array -> entry.sets.forEach { array.put(encodeSet(it)) } })

    /**
     * Nested shape: set, then repRecords, then quality, then one object per exercise metrics type.
     * The quality key is absent when a rep has no quality. Each exercise metrics key is written
     * only when that metrics object is non-null. Inside a metrics object every field is always
     * present, with JSON null for a missing value. If more than one metrics object is set on the
     * same quality, each one is written under its own key.
     */
    internal fun encodeSet(set: LoggedSet): JSONObject = JSONObject()
        .put("id", set.id)
        .put("exerciseId", set.exerciseId)
        .put("exerciseTitle", set.exerciseTitle)
        .put("setNumber", set.setNumber)
        .put("plannedReps", set.plannedReps)
        .put("completedReps", set.completedReps)
        .putNullable("weightKg", set.weightKg)
        .put("loadEquipment", set.loadEquipment.stableId)
        .put("loadScope", set.loadScope.stableId)
        .putNullable("rir", set.rir)
        .putNullable("restAfterSeconds", set.restAfterSeconds)
        .put(
            "repRecords",
            JSONArray().also { records ->
                set.repRecords.forEach { record ->
                    records.put(
                        JSONObject()
                            .put("repNumber", record.repNumber)
                            .put("startedAtEpochMs", record.startedAtEpochMs)
                            .put("completedAtEpochMs", record.completedAtEpochMs)
                            .put("durationMs", record.durationMs)
                            .put("cadenceRepsPerMinute", record.cadenceRepsPerMinute)
                            .putNullable("weightKg", record.weightKg)
                            .also { encoded ->
                                record.quality?.let { recordQuality ->
                                    encoded.put(
                                        "quality",
                                        JSONObject()
                                            .put("rangeOfMotionPercent", recordQuality.rangeOfMotionPercent)
                                            .put("bottomPauseMs", recordQuality.bottomPauseMs)
                                            .put("topPauseMs", recordQuality.topPauseMs)
                                            .putNullable("symmetryPercent", recordQuality.symmetryPercent)
                                            .putNullable("consistencyPercent", recordQuality.consistencyPercent)
                                            .put("improvementCue", recordQuality.improvementCue)
                                            .also { metrics ->
                                                recordQuality.squatMetrics?.let { squat ->
                                                    metrics.put(
                                                        "squatMetrics",
                                                        JSONObject()
                                                            .putNullable("depthDropRatio", squat.depthDropRatio)
                                                            .putNullable("kneeTrackingPercent", squat.kneeTrackingPercent)
                                                            .putNullable("footStabilityPercent", squat.footStabilityPercent)
                                                            .putNullable("maxTorsoLeanDegrees", squat.maxTorsoLeanDegrees)
                                                            .putNullable("stanceWidthRatio", squat.stanceWidthRatio)
                                                            .putNullable("toeAngleDifferenceDegrees", squat.toeAngleDifferenceDegrees)
                                                            .putNullable("toeOutAngleDegrees", squat.toeOutAngleDegrees),
                                                    )
                                                }
                                                // Field names such as maxTorsoLeanDegrees and
                                                // maxWeightPathOffsetRatio also appear in other
                                                // exercises' metrics. Each set lives under its own
                                                // metrics key, so the names never collide in the
                                                // output.
                                                recordQuality.goodMorningMetrics?.let { goodMorning ->
                                                    metrics.put(
                                                        "goodMorningMetrics",
                                                        JSONObject()
                                                            .putNullable("hingeFlexionDegrees", goodMorning.hingeFlexionDegrees)
                                                            .putNullable("maxTorsoLeanDegrees", goodMorning.maxTorsoLeanDegrees)
                                                            .putNullable("spineNeutralityPercent", goodMorning.spineNeutralityPercent)
                                                            .putNullable("neckPositionPercent", goodMorning.neckPositionPercent)
                                                            .putNullable("kneeControlPercent", goodMorning.kneeControlPercent)
                                                            .putNullable("maxHipShiftRatio", goodMorning.maxHipShiftRatio)
                                                            .putNullable("maxWeightPathOffsetRatio", goodMorning.maxWeightPathOffsetRatio),
                                                    )
                                                }
                                                // The explicit "?: JSONObject.NULL" form writes
                                                // exactly the same JSON as putNullable in the
                                                // neighbouring blocks.
                                                recordQuality.romanianDeadliftMetrics?.let { romanianDeadlift ->
                                                    metrics.put(
                                                        "romanianDeadliftMetrics",
                                                        JSONObject()
                                                            .put("workingSide", romanianDeadlift.workingSide ?: JSONObject.NULL)
                                                            .put("maxHingeFlexionDegrees", romanianDeadlift.maxHingeFlexionDegrees ?: JSONObject.NULL)
                                                            .put("rangeControlPercent", romanianDeadlift.rangeControlPercent ?: JSONObject.NULL)
                                                            .put("minimumBackRoundingAngleDegrees", romanianDeadlift.minimumBackRoundingAngleDegrees ?: JSONObject.NULL)
                                                            .put("spineNeutralityPercent", romanianDeadlift.spineNeutralityPercent ?: JSONObject.NULL)
                                                            .put("maxNeckForwardRatio", romanianDeadlift.maxNeckForwardRatio ?: JSONObject.NULL)
                                                            .put("neckPositionPercent", romanianDeadlift.neckPositionPercent ?: JSONObject.NULL)
                                                            .put("maxKneeToHipMovementRatio", romanianDeadlift.maxKneeToHipMovementRatio ?: JSONObject.NULL)
                                                            .put("kneeControlPercent", romanianDeadlift.kneeControlPercent ?: JSONObject.NULL)
                                                            .put("maxHipShiftRatio", romanianDeadlift.maxHipShiftRatio ?: JSONObject.NULL)
                                                            .put("hipCenteringPercent", romanianDeadlift.hipCenteringPercent ?: JSONObject.NULL)
                                                            .put("maxWeightPathOffsetRatio", romanianDeadlift.maxWeightPathOffsetRatio ?: JSONObject.NULL)
                                                            .put("weightPathControlPercent", romanianDeadlift.weightPathControlPercent ?: JSONObject.NULL)
                                                            .put("maxFootPressureOffsetRatio", romanianDeadlift.maxFootPressureOffsetRatio ?: JSONObject.NULL)
                                                            .put("footPressureControlPercent", romanianDeadlift.footPressureControlPercent ?: JSONObject.NULL)
                                                            .put("maxHipAngleDifferenceDegrees", romanianDeadlift.maxHipAngleDifferenceDegrees ?: JSONObject.NULL)
                                                            .put("maxKneeAngleDifferenceDegrees", romanianDeadlift.maxKneeAngleDifferenceDegrees ?: JSONObject.NULL)
                                                            .put("maxHipLevelDifferenceRatio", romanianDeadlift.maxHipLevelDifferenceRatio ?: JSONObject.NULL)
                                                            .put("symmetryPercent", romanianDeadlift.symmetryPercent ?: JSONObject.NULL)
                                                            .put("maxMovementSpeedRatio", romanianDeadlift.maxMovementSpeedRatio ?: JSONObject.NULL)
                                                            .put("tempoControlPercent", romanianDeadlift.tempoControlPercent ?: JSONObject.NULL)
                                                            .put("minimumReturnedHingeFlexionDegrees", romanianDeadlift.minimumReturnedHingeFlexionDegrees ?: JSONObject.NULL)
                                                            .put("returnControlPercent", romanianDeadlift.returnControlPercent ?: JSONObject.NULL),
                                                    )
                                                }
                                                recordQuality.deadliftMetrics?.let { deadlift ->
                                                    metrics.put(
                                                        "deadliftMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", deadlift.workingSide)
                                                            .putNullable("maxHingeFlexionDegrees", deadlift.maxHingeFlexionDegrees)
                                                            .putNullable("maxHipDropRatio", deadlift.maxHipDropRatio)
                                                            .putNullable("rangeControlPercent", deadlift.rangeControlPercent)
                                                            .putNullable("minimumBackRoundingAngleDegrees", deadlift.minimumBackRoundingAngleDegrees)
                                                            .putNullable("spineNeutralityPercent", deadlift.spineNeutralityPercent)
                                                            .putNullable("maxNeckForwardRatio", deadlift.maxNeckForwardRatio)
                                                            .putNullable("neckPositionPercent", deadlift.neckPositionPercent)
                                                            .putNullable("maxKneeToToeOffsetRatio", deadlift.maxKneeToToeOffsetRatio)
                                                            .putNullable("kneePathControlPercent", deadlift.kneePathControlPercent)
                                                            .putNullable("maxWeightPathOffsetRatio", deadlift.maxWeightPathOffsetRatio)
                                                            .putNullable("barPathControlPercent", deadlift.barPathControlPercent)
                                                            .putNullable("maxHipShoulderRiseRatio", deadlift.maxHipShoulderRiseRatio)
                                                            .putNullable("hipShoulderSynchronizationPercent", deadlift.hipShoulderSynchronizationPercent)
                                                            .putNullable("maxShoulderOverBarRatio", deadlift.maxShoulderOverBarRatio)
                                                            .putNullable("shoulderOverBarControlPercent", deadlift.shoulderOverBarControlPercent)
                                                            .putNullable("gripWidthRatio", deadlift.gripWidthRatio)
                                                            .putNullable("stanceWidthRatio", deadlift.stanceWidthRatio)
                                                            .putNullable("gripStanceControlPercent", deadlift.gripStanceControlPercent)
                                                            .putNullable("maxFootPressureOffsetRatio", deadlift.maxFootPressureOffsetRatio)
                                                            .putNullable("footPressureControlPercent", deadlift.footPressureControlPercent)
                                                            .putNullable("maxLockoutHyperextensionDegrees", deadlift.maxLockoutHyperextensionDegrees)
                                                            .putNullable("lockoutControlPercent", deadlift.lockoutControlPercent)
                                                            .putNullable("maxHipLevelDifferenceRatio", deadlift.maxHipLevelDifferenceRatio)
                                                            .putNullable("symmetryPercent", deadlift.symmetryPercent)
                                                            .putNullable("maxMovementSpeedRatio", deadlift.maxMovementSpeedRatio)
                                                            .putNullable("tempoControlPercent", deadlift.tempoControlPercent)
                                                            .putNullable("minimumReturnedHipDropRatio", deadlift.minimumReturnedHipDropRatio)
                                                            .putNullable("returnControlPercent", deadlift.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.reverseLungeMetrics?.let { reverseLunge ->
                                                    metrics.put(
                                                        "reverseLungeMetrics",
                                                        JSONObject()
                                                            .putNullable("leadingSide", reverseLunge.leadingSide)
                                                            .putNullable("leadKneeFlexionDegrees", reverseLunge.leadKneeFlexionDegrees)
                                                            .putNullable("rearKneeFlexionDegrees", reverseLunge.rearKneeFlexionDegrees)
                                                            .putNullable("leadKneeTrackingPercent", reverseLunge.leadKneeTrackingPercent)
                                                            .putNullable("rearKneeControlPercent", reverseLunge.rearKneeControlPercent)
                                                            .putNullable("hipLevelPercent", reverseLunge.hipLevelPercent)
                                                            .putNullable("torsoControlPercent", reverseLunge.torsoControlPercent)
                                                            .putNullable("stanceLengthRatio", reverseLunge.stanceLengthRatio)
                                                            .putNullable("frontFootStabilityPercent", reverseLunge.frontFootStabilityPercent),
                                                    )
                                                }
                                                recordQuality.stepUpMetrics?.let { stepUp ->
                                                    metrics.put(
                                                        "stepUpMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", stepUp.workingSide)
                                                            .putNullable("maxKneeDriveRatio", stepUp.maxKneeDriveRatio)
                                                            .putNullable("maxHipRiseRatio", stepUp.maxHipRiseRatio)
                                                            .putNullable("kneeTrackingPercent", stepUp.kneeTrackingPercent)
                                                            .putNullable("torsoControlPercent", stepUp.torsoControlPercent)
                                                            .putNullable("footStabilityPercent", stepUp.footStabilityPercent),
                                                    )
                                                }
                                                recordQuality.chestPressMetrics?.let { chestPress ->
                                                    metrics.put(
                                                        "chestPressMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", chestPress.workingSide)
                                                            .putNullable("maxPressReachRatio", chestPress.maxPressReachRatio)
                                                            .putNullable("maxElbowAngleDegrees", chestPress.maxElbowAngleDegrees)
                                                            .putNullable("wristHeightControlPercent", chestPress.wristHeightControlPercent)
                                                            .putNullable("elbowPathControlPercent", chestPress.elbowPathControlPercent)
                                                            .putNullable("torsoControlPercent", chestPress.torsoControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", chestPress.maxWristLateralOffsetRatio),
                                                    )
                                                }
                                                recordQuality.pushUpMetrics?.let { pushUp ->
                                                    metrics.put(
                                                        "pushUpMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", pushUp.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", pushUp.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", pushUp.maxElbowExtensionDegrees)
                                                            .putNullable("bodyLineControlPercent", pushUp.bodyLineControlPercent)
                                                            .putNullable("torsoControlPercent", pushUp.torsoControlPercent)
                                                            .putNullable("wristStackControlPercent", pushUp.wristStackControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", pushUp.maxWristLateralOffsetRatio),
                                                    )
                                                }
                                                recordQuality.inclinePushUpMetrics?.let { inclinePushUp ->
                                                    metrics.put(
                                                        "inclinePushUpMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", inclinePushUp.workingSide)
                                                            .putNullable("wristSupportHeightRatio", inclinePushUp.wristSupportHeightRatio)
                                                            .putNullable("supportHeightControlPercent", inclinePushUp.supportHeightControlPercent),
                                                    )
                                                }
                                                recordQuality.shoulderPressMetrics?.let { shoulderPress ->
                                                    metrics.put(
                                                        "shoulderPressMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", shoulderPress.workingSide)
                                                            .putNullable("maxWristLiftRatio", shoulderPress.maxWristLiftRatio)
                                                            .putNullable("maxElbowExtensionDegrees", shoulderPress.maxElbowExtensionDegrees)
                                                            .putNullable("torsoControlPercent", shoulderPress.torsoControlPercent)
                                                            .putNullable("wristStackControlPercent", shoulderPress.wristStackControlPercent)
                                                            .putNullable("armSymmetryPercent", shoulderPress.armSymmetryPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", shoulderPress.maxWristLateralOffsetRatio),
                                                    )
                                                }
                                                recordQuality.bicepCurlMetrics?.let { bicepCurl ->
                                                    metrics.put(
                                                        "bicepCurlMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", bicepCurl.workingSide)
                                                            .putNullable("minimumElbowFlexionDegrees", bicepCurl.minimumElbowFlexionDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", bicepCurl.maxElbowExtensionDegrees)
                                                            .putNullable("elbowPathControlPercent", bicepCurl.elbowPathControlPercent)
                                                            .putNullable("torsoControlPercent", bicepCurl.torsoControlPercent)
                                                            .putNullable("armSymmetryPercent", bicepCurl.armSymmetryPercent)
                                                            .putNullable("maxElbowDriftDegrees", bicepCurl.maxElbowDriftDegrees),
                                                    )
                                                }
                                                recordQuality.hammerCurlMetrics?.let { hammerCurl ->
                                                    metrics.put(
                                                        "hammerCurlMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", hammerCurl.workingSide)
                                                            .putNullable("minimumElbowFlexionDegrees", hammerCurl.minimumElbowFlexionDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", hammerCurl.maxElbowExtensionDegrees)
                                                            .putNullable("curlRangeControlPercent", hammerCurl.curlRangeControlPercent)
                                                            .putNullable("maxElbowDriftDegrees", hammerCurl.maxElbowDriftDegrees)
                                                            .putNullable("elbowPathControlPercent", hammerCurl.elbowPathControlPercent)
                                                            .putNullable("maxTorsoLeanDegrees", hammerCurl.maxTorsoLeanDegrees)
                                                            .putNullable("torsoControlPercent", hammerCurl.torsoControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", hammerCurl.maxWristLateralOffsetRatio)
                                                            .putNullable("wristPathControlPercent", hammerCurl.wristPathControlPercent)
                                                            .putNullable("gripNeutralityProxyPercent", hammerCurl.gripNeutralityProxyPercent)
                                                            .putNullable("armSymmetryPercent", hammerCurl.armSymmetryPercent)
                                                            .putNullable("tempoControlPercent", hammerCurl.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", hammerCurl.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", hammerCurl.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.lateralRaiseMetrics?.let { lateralRaise ->
                                                    metrics.put(
                                                        "lateralRaiseMetrics",
                                                        JSONObject()
                                                            .putNullable("maxArmElevationDegrees", lateralRaise.maxArmElevationDegrees)
                                                            .putNullable("minimumArmElevationAtTopDegrees", lateralRaise.minimumArmElevationAtTopDegrees)
                                                            .putNullable("maxWristLiftRatio", lateralRaise.maxWristLiftRatio)
                                                            .putNullable("minimumWristLiftAtTopRatio", lateralRaise.minimumWristLiftAtTopRatio)
                                                            .putNullable("minimumElbowAngleDegrees", lateralRaise.minimumElbowAngleDegrees)
                                                            .putNullable("shoulderHeightControlPercent", lateralRaise.shoulderHeightControlPercent)
                                                            .putNullable("elbowControlPercent", lateralRaise.elbowControlPercent)
                                                            .putNullable("torsoControlPercent", lateralRaise.torsoControlPercent)
                                                            .putNullable("armSymmetryPercent", lateralRaise.armSymmetryPercent)
                                                            .putNullable("maxArmElevationDifferenceDegrees", lateralRaise.maxArmElevationDifferenceDegrees),
                                                    )
                                                }
                                                recordQuality.frontRaiseMetrics?.let { frontRaise ->
                                                    metrics.put(
                                                        "frontRaiseMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", frontRaise.workingSide)
                                                            .putNullable("maxWristLiftRatio", frontRaise.maxWristLiftRatio)
                                                            .putNullable("minimumWristLiftAtTopRatio", frontRaise.minimumWristLiftAtTopRatio)
                                                            .putNullable("shoulderHeightControlPercent", frontRaise.shoulderHeightControlPercent)
                                                            .putNullable("minimumElbowAngleDegrees", frontRaise.minimumElbowAngleDegrees)
                                                            .putNullable("elbowControlPercent", frontRaise.elbowControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", frontRaise.maxTorsoAngleDegrees)
                                                            .putNullable("torsoControlPercent", frontRaise.torsoControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", frontRaise.maxWristLateralOffsetRatio)
                                                            .putNullable("wristPathControlPercent", frontRaise.wristPathControlPercent)
                                                            .putNullable("armSymmetryPercent", frontRaise.armSymmetryPercent)
                                                            .putNullable("maxMovementSpeedRatio", frontRaise.maxMovementSpeedRatio)
                                                            .putNullable("tempoControlPercent", frontRaise.tempoControlPercent)
                                                            .putNullable("returnControlPercent", frontRaise.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.jumpingJackMetrics?.let { jumpingJack ->
                                                    metrics.put(
                                                        "jumpingJackMetrics",
                                                        JSONObject()
                                                            .putNullable("minimumArmLiftAtOpenRatio", jumpingJack.minimumArmLiftAtOpenRatio)
                                                            .putNullable("maxArmLiftRatio", jumpingJack.maxArmLiftRatio)
                                                            .putNullable("maxAnkleSpreadRatio", jumpingJack.maxAnkleSpreadRatio)
                                                            .putNullable("armOpenControlPercent", jumpingJack.armOpenControlPercent)
                                                            .putNullable("footOpenControlPercent", jumpingJack.footOpenControlPercent)
                                                            .putNullable("armFootSynchronizationPercent", jumpingJack.armFootSynchronizationPercent)
                                                            .putNullable("torsoControlPercent", jumpingJack.torsoControlPercent)
                                                            .putNullable("maxTorsoLeanDegrees", jumpingJack.maxTorsoLeanDegrees)
                                                            .putNullable("maxHipTravelRatio", jumpingJack.maxHipTravelRatio),
                                                    )
                                                }
                                                recordQuality.highKneesMetrics?.let { highKnees ->
                                                    metrics.put(
                                                        "highKneesMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", highKnees.workingSide)
                                                            .putNullable("maxKneeDriveRatio", highKnees.maxKneeDriveRatio)
                                                            .putNullable("minimumRaisedKneeDriveRatio", highKnees.minimumRaisedKneeDriveRatio)
                                                            .putNullable("maxOppositeKneeDriveRatio", highKnees.maxOppositeKneeDriveRatio)
                                                            .putNullable("kneeHeightControlPercent", highKnees.kneeHeightControlPercent)
                                                            .putNullable("singleKneeControlPercent", highKnees.singleKneeControlPercent)
                                                            .putNullable("torsoControlPercent", highKnees.torsoControlPercent)
                                                            .putNullable("maxTorsoLeanDegrees", highKnees.maxTorsoLeanDegrees)
                                                            .putNullable("kneePathControlPercent", highKnees.kneePathControlPercent)
                                                            .putNullable("maxKneeToAnkleOffsetRatio", highKnees.maxKneeToAnkleOffsetRatio)
                                                            .putNullable("maxHipTravelRatio", highKnees.maxHipTravelRatio),
                                                    )
                                                }
                                                recordQuality.mountainClimberMetrics?.let { mountainClimber ->
                                                    metrics.put(
                                                        "mountainClimberMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", mountainClimber.workingSide)
                                                            .putNullable("maxKneeDriveRatio", mountainClimber.maxKneeDriveRatio)
                                                            .putNullable("minimumRaisedKneeDriveRatio", mountainClimber.minimumRaisedKneeDriveRatio)
                                                            .putNullable("maxOppositeKneeDriveRatio", mountainClimber.maxOppositeKneeDriveRatio)
                                                            .putNullable("kneeHeightControlPercent", mountainClimber.kneeHeightControlPercent)
                                                            .putNullable("singleKneeControlPercent", mountainClimber.singleKneeControlPercent)
                                                            .putNullable("bodyLineControlPercent", mountainClimber.bodyLineControlPercent)
                                                            .putNullable("minimumBodyLineAngleDegrees", mountainClimber.minimumBodyLineAngleDegrees)
                                                            .putNullable("torsoControlPercent", mountainClimber.torsoControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", mountainClimber.maxTorsoAngleDegrees)
                                                            .putNullable("hipStabilityPercent", mountainClimber.hipStabilityPercent)
                                                            .putNullable("maxHipTravelRatio", mountainClimber.maxHipTravelRatio),
                                                    )
                                                }
                                                recordQuality.sitUpMetrics?.let { sitUp ->
                                                    metrics.put(
                                                        "sitUpMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", sitUp.workingSide)
                                                            .putNullable("minimumTorsoHipKneeAngleDegrees", sitUp.minimumTorsoHipKneeAngleDegrees)
                                                            .putNullable("kneePositionControlPercent", sitUp.kneePositionControlPercent)
                                                            .putNullable("torsoRangeControlPercent", sitUp.torsoRangeControlPercent)
                                                            .putNullable("neckPositionPercent", sitUp.neckPositionPercent)
                                                            .putNullable("maxNeckForwardRatio", sitUp.maxNeckForwardRatio)
                                                            .putNullable("floorReturnPercent", sitUp.floorReturnPercent)
                                                            .putNullable("maxHipTravelRatio", sitUp.maxHipTravelRatio),
                                                    )
                                                }
                                                recordQuality.crunchMetrics?.let { crunch ->
                                                    metrics.put(
                                                        "crunchMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", crunch.workingSide)
                                                            .putNullable("minimumTorsoHipKneeAngleDegrees", crunch.minimumTorsoHipKneeAngleDegrees)
                                                            .putNullable("kneePositionControlPercent", crunch.kneePositionControlPercent)
                                                            .putNullable("torsoRangeControlPercent", crunch.torsoRangeControlPercent)
                                                            .putNullable("neckPositionPercent", crunch.neckPositionPercent)
                                                            .putNullable("maxNeckForwardRatio", crunch.maxNeckForwardRatio)
                                                            .putNullable("hipStabilityPercent", crunch.hipStabilityPercent)
                                                            .putNullable("maxHipTravelRatio", crunch.maxHipTravelRatio)
                                                            .putNullable("maxMovementSpeedRatio", crunch.maxMovementSpeedRatio)
                                                            .putNullable("tempoControlPercent", crunch.tempoControlPercent)
                                                            .putNullable("floorReturnPercent", crunch.floorReturnPercent),
                                                    )
                                                }
                                                recordQuality.plankMetrics?.let { plank ->
                                                    metrics.put(
                                                        "plankMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", plank.workingSide)
                                                            .putNullable("bodyLineControlPercent", plank.bodyLineControlPercent)
                                                            .putNullable("minimumBodyLineAngleDegrees", plank.minimumBodyLineAngleDegrees)
                                                            .putNullable("hipStabilityPercent", plank.hipStabilityPercent)
                                                            .putNullable("maxHipTravelRatio", plank.maxHipTravelRatio)
                                                            .putNullable("wristStackControlPercent", plank.wristStackControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", plank.maxWristLateralOffsetRatio)
                                                            .putNullable("neckPositionPercent", plank.neckPositionPercent)
                                                            .putNullable("maxNeckForwardRatio", plank.maxNeckForwardRatio)
                                                            .putNullable("torsoControlPercent", plank.torsoControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", plank.maxTorsoAngleDegrees),
                                                    )
                                                }
                                                recordQuality.calfRaiseMetrics?.let { calfRaise ->
                                                    metrics.put(
                                                        "calfRaiseMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", calfRaise.workingSide)
                                                            .putNullable("heelRiseControlPercent", calfRaise.heelRiseControlPercent)
                                                            .putNullable("maxHeelRiseRatio", calfRaise.maxHeelRiseRatio)
                                                            .putNullable("ankleRangeControlPercent", calfRaise.ankleRangeControlPercent)
                                                            .putNullable("maxAnkleAngleDegrees", calfRaise.maxAnkleAngleDegrees)
                                                            .putNullable("kneeExtensionControlPercent", calfRaise.kneeExtensionControlPercent)
                                                            .putNullable("minimumKneeAngleDegrees", calfRaise.minimumKneeAngleDegrees)
                                                            .putNullable("returnControlPercent", calfRaise.returnControlPercent)
                                                            .putNullable("minimumReturnedHeelRiseRatio", calfRaise.minimumReturnedHeelRiseRatio)
                                                            .putNullable("torsoControlPercent", calfRaise.torsoControlPercent)
                                                            .putNullable("maxTorsoLeanDegrees", calfRaise.maxTorsoLeanDegrees),
                                                    )
                                                }
                                                recordQuality.gluteBridgeMetrics?.let { gluteBridge ->
                                                    metrics.put(
                                                        "gluteBridgeMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", gluteBridge.workingSide)
                                                            .putNullable("maxHipLiftRatio", gluteBridge.maxHipLiftRatio)
                                                            .putNullable("hipLiftControlPercent", gluteBridge.hipLiftControlPercent)
                                                            .putNullable("maxHipAngleDegrees", gluteBridge.maxHipAngleDegrees)
                                                            .putNullable("hipExtensionControlPercent", gluteBridge.hipExtensionControlPercent)
                                                            .putNullable("minimumKneeAngleDegrees", gluteBridge.minimumKneeAngleDegrees)
                                                            .putNullable("maximumKneeAngleDegrees", gluteBridge.maximumKneeAngleDegrees)
                                                            .putNullable("kneeAngleControlPercent", gluteBridge.kneeAngleControlPercent)
                                                            .putNullable("kneeTrackingPercent", gluteBridge.kneeTrackingPercent)
                                                            .putNullable("maxKneeToAnkleOffsetRatio", gluteBridge.maxKneeToAnkleOffsetRatio)
                                                            .putNullable("returnControlPercent", gluteBridge.returnControlPercent)
                                                            .putNullable("minimumReturnedHipLiftRatio", gluteBridge.minimumReturnedHipLiftRatio),
                                                    )
                                                }
                                                recordQuality.hipThrustMetrics?.let { hipThrust ->
                                                    metrics.put(
                                                        "hipThrustMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", hipThrust.workingSide)
                                                            .putNullable("maxHipLiftRatio", hipThrust.maxHipLiftRatio)
                                                            .putNullable("hipLiftControlPercent", hipThrust.hipLiftControlPercent)
                                                            .putNullable("maxHipAngleDegrees", hipThrust.maxHipAngleDegrees)
                                                            .putNullable("lockoutControlPercent", hipThrust.lockoutControlPercent)
                                                            .putNullable("minimumKneeAngleDegrees", hipThrust.minimumKneeAngleDegrees)
                                                            .putNullable("maximumKneeAngleDegrees", hipThrust.maximumKneeAngleDegrees)
                                                            .putNullable("kneeAngleControlPercent", hipThrust.kneeAngleControlPercent)
                                                            .putNullable("maxKneeToAnkleOffsetRatio", hipThrust.maxKneeToAnkleOffsetRatio)
                                                            .putNullable("kneeTrackingPercent", hipThrust.kneeTrackingPercent)
                                                            .putNullable("maxFootPressureOffsetRatio", hipThrust.maxFootPressureOffsetRatio)
                                                            .putNullable("footPressureControlPercent", hipThrust.footPressureControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", hipThrust.maxTorsoAngleDegrees)
                                                            .putNullable("torsoControlPercent", hipThrust.torsoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", hipThrust.maxMovementSpeedRatio)
                                                            .putNullable("tempoControlPercent", hipThrust.tempoControlPercent)
                                                            .putNullable("minimumReturnedHipLiftRatio", hipThrust.minimumReturnedHipLiftRatio)
                                                            .putNullable("returnControlPercent", hipThrust.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.barbellBenchPressMetrics?.let { barbellBenchPress ->
                                                    metrics.put(
                                                        "barbellBenchPressMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", barbellBenchPress.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", barbellBenchPress.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", barbellBenchPress.maxElbowExtensionDegrees)
                                                            .putNullable("maxPressReachRatio", barbellBenchPress.maxPressReachRatio)
                                                            .putNullable("minimumBarPathHeightRatio", barbellBenchPress.minimumBarPathHeightRatio)
                                                            .putNullable("barPathDepthControlPercent", barbellBenchPress.barPathDepthControlPercent)
                                                            .putNullable("maxBarPathHorizontalOffsetRatio", barbellBenchPress.maxBarPathHorizontalOffsetRatio)
                                                            .putNullable("barPathControlPercent", barbellBenchPress.barPathControlPercent)
                                                            .putNullable("maxElbowPathDeviationDegrees", barbellBenchPress.maxElbowPathDeviationDegrees)
                                                            .putNullable("elbowPathControlPercent", barbellBenchPress.elbowPathControlPercent)
                                                            .putNullable("maxWristLevelDifferenceRatio", barbellBenchPress.maxWristLevelDifferenceRatio)
                                                            .putNullable("wristSymmetryPercent", barbellBenchPress.wristSymmetryPercent)
                                                            .putNullable("torsoControlPercent", barbellBenchPress.torsoControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", barbellBenchPress.maxTorsoAngleDegrees)
                                                            .putNullable("tempoControlPercent", barbellBenchPress.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", barbellBenchPress.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", barbellBenchPress.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.inclineDumbbellPressMetrics?.let { inclineDumbbellPress ->
                                                    metrics.put(
                                                        "inclineDumbbellPressMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", inclineDumbbellPress.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", inclineDumbbellPress.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", inclineDumbbellPress.maxElbowExtensionDegrees)
                                                            .putNullable("maxPressReachRatio", inclineDumbbellPress.maxPressReachRatio)
                                                            .putNullable("minimumDumbbellPathHeightRatio", inclineDumbbellPress.minimumDumbbellPathHeightRatio)
                                                            .putNullable("dumbbellPathDepthControlPercent", inclineDumbbellPress.dumbbellPathDepthControlPercent)
                                                            .putNullable("maxDumbbellPathHorizontalOffsetRatio", inclineDumbbellPress.maxDumbbellPathHorizontalOffsetRatio)
                                                            .putNullable("dumbbellPathControlPercent", inclineDumbbellPress.dumbbellPathControlPercent)
                                                            .putNullable("maxElbowPathDeviationDegrees", inclineDumbbellPress.maxElbowPathDeviationDegrees)
                                                            .putNullable("elbowPathControlPercent", inclineDumbbellPress.elbowPathControlPercent)
                                                            .putNullable("maxWristLevelDifferenceRatio", inclineDumbbellPress.maxWristLevelDifferenceRatio)
                                                            .putNullable("wristSymmetryPercent", inclineDumbbellPress.wristSymmetryPercent)
                                                            .putNullable("torsoControlPercent", inclineDumbbellPress.torsoControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", inclineDumbbellPress.maxTorsoAngleDegrees)
                                                            .putNullable("tempoControlPercent", inclineDumbbellPress.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", inclineDumbbellPress.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", inclineDumbbellPress.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.dumbbellFlyMetrics?.let { dumbbellFly ->
                                                    metrics.put(
                                                        "dumbbellFlyMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", dumbbellFly.workingSide)
                                                            .putNullable("maxFlyReachRatio", dumbbellFly.maxFlyReachRatio)
                                                            .putNullable("minimumElbowAngleDegrees", dumbbellFly.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", dumbbellFly.maxElbowExtensionDegrees)
                                                            .putNullable("elbowSoftnessPercent", dumbbellFly.elbowSoftnessPercent)
                                                            .putNullable("maxDumbbellSeparationRatio", dumbbellFly.maxDumbbellSeparationRatio)
                                                            .putNullable("flyRangeControlPercent", dumbbellFly.flyRangeControlPercent)
                                                            .putNullable("minimumDumbbellPathHeightRatio", dumbbellFly.minimumDumbbellPathHeightRatio)
                                                            .putNullable("dumbbellPathDepthControlPercent", dumbbellFly.dumbbellPathDepthControlPercent)
                                                            .putNullable("maxDumbbellPathHorizontalOffsetRatio", dumbbellFly.maxDumbbellPathHorizontalOffsetRatio)
                                                            .putNullable("dumbbellPathControlPercent", dumbbellFly.dumbbellPathControlPercent)
                                                            .putNullable("maxElbowPathDeviationDegrees", dumbbellFly.maxElbowPathDeviationDegrees)
                                                            .putNullable("elbowPathControlPercent", dumbbellFly.elbowPathControlPercent)
                                                            .putNullable("maxWristLevelDifferenceRatio", dumbbellFly.maxWristLevelDifferenceRatio)
                                                            .putNullable("wristSymmetryPercent", dumbbellFly.wristSymmetryPercent)
                                                            .putNullable("torsoControlPercent", dumbbellFly.torsoControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", dumbbellFly.maxTorsoAngleDegrees)
                                                            .putNullable("tempoControlPercent", dumbbellFly.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", dumbbellFly.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", dumbbellFly.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.tricepPushdownMetrics?.let { tricepPushdown ->
                                                    metrics.put(
                                                        "tricepPushdownMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", tricepPushdown.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", tricepPushdown.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", tricepPushdown.maxElbowExtensionDegrees)
                                                            .putNullable("lockoutControlPercent", tricepPushdown.lockoutControlPercent)
                                                            .putNullable("maxUpperArmTorsoAngleDegrees", tricepPushdown.maxUpperArmTorsoAngleDegrees)
                                                            .putNullable("elbowPathControlPercent", tricepPushdown.elbowPathControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", tricepPushdown.maxTorsoAngleDegrees)
                                                            .putNullable("torsoControlPercent", tricepPushdown.torsoControlPercent)
                                                            .putNullable("maxWristDropRatio", tricepPushdown.maxWristDropRatio)
                                                            .putNullable("wristPathControlPercent", tricepPushdown.wristPathControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", tricepPushdown.maxWristLateralOffsetRatio)
                                                            .putNullable("wristStackControlPercent", tricepPushdown.wristStackControlPercent)
                                                            .putNullable("armSymmetryPercent", tricepPushdown.armSymmetryPercent)
                                                            .putNullable("tempoControlPercent", tricepPushdown.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", tricepPushdown.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", tricepPushdown.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.dipsMetrics?.let { dips ->
                                                    metrics.put(
                                                        "dipsMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", dips.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", dips.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", dips.maxElbowExtensionDegrees)
                                                            .putNullable("depthControlPercent", dips.depthControlPercent)
                                                            .putNullable("maxShoulderDropRatio", dips.maxShoulderDropRatio)
                                                            .putNullable("maxShoulderPathAngleDegrees", dips.maxShoulderPathAngleDegrees)
                                                            .putNullable("shoulderPathControlPercent", dips.shoulderPathControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", dips.maxTorsoAngleDegrees)
                                                            .putNullable("torsoControlPercent", dips.torsoControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", dips.maxWristLateralOffsetRatio)
                                                            .putNullable("wristStackControlPercent", dips.wristStackControlPercent)
                                                            .putNullable("armSymmetryPercent", dips.armSymmetryPercent)
                                                            .putNullable("tempoControlPercent", dips.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", dips.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", dips.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.dumbbellRowMetrics?.let { dumbbellRow ->
                                                    metrics.put(
                                                        "dumbbellRowMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", dumbbellRow.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", dumbbellRow.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", dumbbellRow.maxElbowExtensionDegrees)
                                                            .putNullable("pullRangeControlPercent", dumbbellRow.pullRangeControlPercent)
                                                            .putNullable("maxUpperArmTorsoAngleDegrees", dumbbellRow.maxUpperArmTorsoAngleDegrees)
                                                            .putNullable("maxElbowPathDeviationDegrees", dumbbellRow.maxElbowPathDeviationDegrees)
                                                            .putNullable("elbowPathControlPercent", dumbbellRow.elbowPathControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", dumbbellRow.maxTorsoAngleDegrees)
                                                            .putNullable("torsoControlPercent", dumbbellRow.torsoControlPercent)
                                                            .putNullable("maxWristLiftRatio", dumbbellRow.maxWristLiftRatio)
                                                            .putNullable("maxWristLateralOffsetRatio", dumbbellRow.maxWristLateralOffsetRatio)
                                                            .putNullable("wristStackControlPercent", dumbbellRow.wristStackControlPercent)
                                                            .putNullable("armSymmetryPercent", dumbbellRow.armSymmetryPercent)
                                                            .putNullable("tempoControlPercent", dumbbellRow.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", dumbbellRow.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", dumbbellRow.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.bentOverRowMetrics?.let { bentOverRow ->
                                                    metrics.put(
                                                        "bentOverRowMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", bentOverRow.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", bentOverRow.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", bentOverRow.maxElbowExtensionDegrees)
                                                            .putNullable("pullRangeControlPercent", bentOverRow.pullRangeControlPercent)
                                                            .putNullable("minimumTorsoAngleDegrees", bentOverRow.minimumTorsoAngleDegrees)
                                                            .putNullable("maxTorsoAngleDegrees", bentOverRow.maxTorsoAngleDegrees)
                                                            .putNullable("hingeControlPercent", bentOverRow.hingeControlPercent)
                                                            .putNullable("minimumBackRoundingAngleDegrees", bentOverRow.minimumBackRoundingAngleDegrees)
                                                            .putNullable("backNeutralityControlPercent", bentOverRow.backNeutralityControlPercent)
                                                            .putNullable("maxNeckForwardRatio", bentOverRow.maxNeckForwardRatio)
                                                            .putNullable("neckControlPercent", bentOverRow.neckControlPercent)
                                                            .putNullable("maxElbowPathDeviationDegrees", bentOverRow.maxElbowPathDeviationDegrees)
                                                            .putNullable("elbowPathControlPercent", bentOverRow.elbowPathControlPercent)
                                                            .putNullable("maxWristLiftRatio", bentOverRow.maxWristLiftRatio)
                                                            .putNullable("maxWristLateralOffsetRatio", bentOverRow.maxWristLateralOffsetRatio)
                                                            .putNullable("wristPathControlPercent", bentOverRow.wristPathControlPercent)
                                                            .putNullable("maxHipTravelRatio", bentOverRow.maxHipTravelRatio)
                                                            .putNullable("hipStabilityControlPercent", bentOverRow.hipStabilityControlPercent)
                                                            .putNullable("armSymmetryPercent", bentOverRow.armSymmetryPercent)
                                                            .putNullable("tempoControlPercent", bentOverRow.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", bentOverRow.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", bentOverRow.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.pullUpMetrics?.let { pullUp ->
                                                    metrics.put(
                                                        "pullUpMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", pullUp.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", pullUp.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", pullUp.maxElbowExtensionDegrees)
                                                            .putNullable("pullRangeControlPercent", pullUp.pullRangeControlPercent)
                                                            .putNullable("maxHeadOverHandsRatio", pullUp.maxHeadOverHandsRatio)
                                                            .putNullable("topClearanceControlPercent", pullUp.topClearanceControlPercent)
                                                            .putNullable("maxBodyRiseRatio", pullUp.maxBodyRiseRatio)
                                                            .putNullable("bodyRiseControlPercent", pullUp.bodyRiseControlPercent)
                                                            .putNullable("maxUpperArmTorsoAngleDegrees", pullUp.maxUpperArmTorsoAngleDegrees)
                                                            .putNullable("maxElbowPathDeviationDegrees", pullUp.maxElbowPathDeviationDegrees)
                                                            .putNullable("elbowPathControlPercent", pullUp.elbowPathControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", pullUp.maxTorsoAngleDegrees)
                                                            .putNullable("torsoControlPercent", pullUp.torsoControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", pullUp.maxWristLateralOffsetRatio)
                                                            .putNullable("wristPathControlPercent", pullUp.wristPathControlPercent)
                                                            .putNullable("gripWidthRatio", pullUp.gripWidthRatio)
                                                            .putNullable("armSymmetryPercent", pullUp.armSymmetryPercent)
                                                            .putNullable("tempoControlPercent", pullUp.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", pullUp.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", pullUp.returnControlPercent),
                                                    )
                                                }
                                                recordQuality.facePullMetrics?.let { facePull ->
                                                    metrics.put(
                                                        "facePullMetrics",
                                                        JSONObject()
                                                            .putNullable("workingSide", facePull.workingSide)
                                                            .putNullable("minimumElbowAngleDegrees", facePull.minimumElbowAngleDegrees)
                                                            .putNullable("maxElbowExtensionDegrees", facePull.maxElbowExtensionDegrees)
                                                            .putNullable("pullRangeControlPercent", facePull.pullRangeControlPercent)
                                                            .putNullable("minimumFaceToWristDistanceRatio", facePull.minimumFaceToWristDistanceRatio)
                                                            .putNullable("faceHeightControlPercent", facePull.faceHeightControlPercent)
                                                            .putNullable("maxUpperArmTorsoAngleDegrees", facePull.maxUpperArmTorsoAngleDegrees)
                                                            .putNullable("maxElbowPathDeviationDegrees", facePull.maxElbowPathDeviationDegrees)
                                                            .putNullable("elbowPathControlPercent", facePull.elbowPathControlPercent)
                                                            .putNullable("maxWristSeparationRatio", facePull.maxWristSeparationRatio)
                                                            .putNullable("shoulderRotationControlPercent", facePull.shoulderRotationControlPercent)
                                                            .putNullable("maxTorsoAngleDegrees", facePull.maxTorsoAngleDegrees)
                                                            .putNullable("torsoControlPercent", facePull.torsoControlPercent)
                                                            .putNullable("maxWristLateralOffsetRatio", facePull.maxWristLateralOffsetRatio)
                                                            .putNullable("wristPathControlPercent", facePull.wristPathControlPercent)
                                                            .putNullable("armSymmetryPercent", facePull.armSymmetryPercent)
                                                            .putNullable("tempoControlPercent", facePull.tempoControlPercent)
                                                            .putNullable("maxMovementSpeedRatio", facePull.maxMovementSpeedRatio)
                                                            .putNullable("returnControlPercent", facePull.returnControlPercent),
                                                    )
                                                }
                                            },
                                    )
                                }
                            },
                    )
                }
            },
        )
        .put("completedAtEpochMs", set.completedAtEpochMs)

    // Photo metadata is only synced together with the photos themselves.
    private fun encodeSyncJournal(journal: WellnessJournal, syncCategories: Set<String>): JSONObject =
        encodeJournal(journal).apply {
            // put replaces the progressPhotoMetadata array that encodeJournal has already written,
            // so the key stays present but empty whenever photo sync is off. Photo metadata
            // therefore only goes out in the same payloads that may carry photo bytes.
            if (CloudSyncCategory.PROGRESS_PHOTOS.stableId !in syncCategories) {
                put("progressPhotoMetadata", JSONArray())
            }
        }

    /**
     * Every list key is always written, even when empty, and nutritionTargets is JSON null when
     * unset. Photos contribute metadata only. The sync path reuses this and may afterwards replace
     * progressPhotoMetadata with an empty array.
     */
    private fun encodeJournal(journal: WellnessJournal): JSONObject = JSONObject()
        .put(
            "bodyWeightEntries",
            JSONArray().also { array ->
                journal.bodyWeightEntries.forEach { entry ->
                    array.put(
                        JSONObject()
                            .put("id", entry.id)
                            .put("measuredAtEpochMs", entry.measuredAtEpochMs)
                            .put("weightKg", entry.weightKg)
                            .putNullable("note", entry.note)
                            .put("sharing", encodeSharing(entry.sharing)),
                    )
                }
            },
        )
        .put(
            "measurementEntries",
            JSONArray().also { array ->
                journal.measurementEntries.forEach { entry ->
                    array.put(
                        JSONObject()
                            .put("id", entry.id)
                            .put("measuredAtEpochMs", entry.measuredAtEpochMs)
                            .put(
                                "values",
                                JSONArray().also { values ->
                                    entry.values.forEach { value ->
                                        values.put(
                                            JSONObject()
                                                .put("type", value.type.name)
                                                .put("centimeters", value.centimeters),
                                        )
                                    }
                                },
                            )
                            .putNullable("note", entry.note)
                            .put("sharing", encodeSharing(entry.sharing)),
                    )
                }
            },
        )
        .putNullable("nutritionTargets", journal.nutritionTargets?.let(::encodeNutritionTargets))
        .put(
            "nutritionEntries",
            JSONArray().also { array ->
                journal.nutritionEntries.forEach { entry ->
                    array.put(encodeNutritionEntry(entry))
                }
            },
        )
        .put(
            "cardioEntries",
            JSONArray().also { array ->
                journal.cardioEntries.forEach { entry ->
                    array.put(encodeCardioEntry(entry))
                }
            },
        )
        .put(
            "progressPhotoMetadata",
            JSONArray().also { array ->
                journal.progressPhotos.forEach { photo ->
                    array.put(encodePhotoMetadata(photo))
                }
            },
        )

    /**
     * Every target, minimum and maximum is optional and written as JSON null when unset, so a
     * reader sees all fifteen number keys on every record.
     */
    private fun encodeNutritionTargets(targets: NutritionTargets): JSONObject = JSONObject()
        .putNullable("caloriesKcal", targets.caloriesKcal)
        .putNullable("proteinGrams", targets.proteinGrams)
        .putNullable("carbohydratesGrams", targets.carbohydratesGrams)
        .putNullable("fatGrams", targets.fatGrams)
        .putNullable("waterMilliliters", targets.waterMilliliters)
        .putNullable("caloriesMinKcal", targets.caloriesMinKcal)
        .putNullable("caloriesMaxKcal", targets.caloriesMaxKcal)
        .putNullable("proteinMinGrams", targets.proteinMinGrams)
        .putNullable("proteinMaxGrams", targets.proteinMaxGrams)
        .putNullable("carbohydratesMinGrams", targets.carbohydratesMinGrams)
        .putNullable("carbohydratesMaxGrams", targets.carbohydratesMaxGrams)
        .putNullable("fatMinGrams", targets.fatMinGrams)
        .putNullable("fatMaxGrams", targets.fatMaxGrams)
        .putNullable("waterMinMilliliters", targets.waterMinMilliliters)
        .putNullable("waterMaxMilliliters", targets.waterMaxMilliliters)
        .put("sharing", encodeSharing(targets.sharing))
        .put("updatedAtEpochMs", targets.updatedAtEpochMs)

    /**
     * Macronutrient values are optional and written as JSON null when unset, so an entry with only
     * calories still has all four keys.
     */
    private fun encodeNutritionEntry(entry: NutritionEntry): JSONObject = JSONObject()
        .put("id", entry.id)
        .put("loggedAtEpochMs", entry.loggedAtEpochMs)
        .putNullable("caloriesKcal", entry.caloriesKcal)
        .putNullable("proteinGrams", entry.proteinGrams)
        .putNullable("carbohydratesGrams", entry.carbohydratesGrams)
        .putNullable("fatGrams", entry.fatGrams)
        .putNullable("note", entry.note)
        .put("sharing", encodeSharing(entry.sharing))

    /**
     * activity is written by enum name, so renaming a constant changes what new payloads contain.
     * Distance, speed, incline, resistance and calories are JSON null when not recorded.
     */
    private fun encodeCardioEntry(entry: CardioEntry): JSONObject = JSONObject()
        .put("id", entry.id)
        .put("loggedAtEpochMs", entry.loggedAtEpochMs)
        .put("activity", entry.activity.name)
        .put("durationMinutes", entry.durationMinutes)
        .putNullable("distanceKm", entry.distanceKm)
        .putNullable("speedKmh", entry.speedKmh)
        .putNullable("inclinePercent", entry.inclinePercent)
        .putNullable("resistanceLevel", entry.resistanceLevel)
        .putNullable("caloriesKcal", entry.caloriesKcal)
        .putNullable("note", entry.note)
        .put("sharing", encodeSharing(entry.sharing))

    /**
     * When includeHealthMeasurements is false, the healthMeasurements and labResults puts receive
     * a plain null. org.json's put removes a key given null rather than writing JSON null, so both
     * keys are absent from the output. Only the file export passes true. The sync payload uses the
     * default and carries no health measurements or lab results. Every other list key is always
     * present, as an empty array when the log has none.
     */
    private fun encodeFoodWater(log: FoodWaterLog, includeHealthMeasurements: Boolean = false): JSONObject = JSONObject()
        .put(
            "foodEntries",
            JSONArray().also { array ->
                log.foodEntries.forEach { entry ->
                    array.put(
                        JSONObject()
                            .put("id", entry.id)
                            .put("loggedAtEpochMs", entry.loggedAtEpochMs)
                            .put("name", entry.name)
                            .put("serving", entry.serving)
                            .put("caloriesKcal", entry.caloriesKcal)
                            .put("proteinGrams", entry.proteinGrams)
                            .put("carbohydratesGrams", entry.carbohydratesGrams)
                            .put("fatGrams", entry.fatGrams)
                            .put("creatineGrams", entry.creatineGrams)
                            .put("fiberGrams", entry.fiberGrams)
                            .put("sugarGrams", entry.sugarGrams)
                            .put("saturatedFatGrams", entry.saturatedFatGrams)
                            .put("cholesterolMilligrams", entry.cholesterolMilligrams)
                            .put("sodiumMilligrams", entry.sodiumMilligrams)
                            .put("potassiumMilligrams", entry.potassiumMilligrams)
                            .put("calciumMilligrams", entry.calciumMilligrams)
                            .put("ironMilligrams", entry.ironMilligrams)
                            .put("vitaminAMicrograms", entry.vitaminAMicrograms)
                            .put("vitaminCMilligrams", entry.vitaminCMilligrams)
                            .put("vitaminDMicrograms", entry.vitaminDMicrograms)
                            .put("vitaminB12Micrograms", entry.vitaminB12Micrograms)
                            .putNullable("catalogFoodId", entry.catalogFoodId)
                            .putNullable("portionGrams", entry.portionGrams)
                            .putNullable("mealSlot", entry.mealSlot?.stableId)
                            .put("portionConfidence", entry.portionConfidence.stableId)
                            .put("portionBasis", entry.portionBasis.stableId)
                            .put("assumptions", JSONArray(entry.assumptions))
                            .put("source", entry.source.name),
                    )
                }
            },
        )
        .put(
            "waterEntries",
            JSONArray().also { array ->
                log.waterEntries.forEach { entry ->
                    array.put(
                        JSONObject()
                            .put("id", entry.id)
                            .put("loggedAtEpochMs", entry.loggedAtEpochMs)
                            .put("milliliters", entry.milliliters),
                    )
                }
            },
        )
        .put("healthMeasurements", if (includeHealthMeasurements) JSONArray().also { array -> log.healthMeasurements.forEach { array.put(encodeHealthMeasurement(it)) } } else null)
        .put("labResults", if (includeHealthMeasurements) JSONArray().also { array -> log.labResults.forEach { array.put(encodeHealthLabResult(it)) } } else null)
        .put(
            "plannedMeals",
            JSONArray().also { array ->
                log.plannedMeals.forEach { meal ->
                    array.put(
                        JSONObject()
                            .put("id", meal.id)
                            .put("slot", meal.slot.stableId)
                            .put("name", meal.name)
                            .put("portion", meal.portion)
                            .putNullable("portionGrams", meal.portionGrams)
                            .putNullable("caloriesKcal", meal.caloriesKcal)
                            .putNullable("proteinGrams", meal.proteinGrams)
                            .putNullable("carbohydratesGrams", meal.carbohydratesGrams)
                            .putNullable("fatGrams", meal.fatGrams)
                            .put("notes", meal.notes),
                    )
                }
            },
        )
        .put(
            "mealCompletions",
            JSONArray().also { array ->
                log.mealCompletions.forEach { completion ->
                    array.put(
                        JSONObject()
                            .put("planId", completion.planId)
                            .put("completedOnEpochDay", completion.completedOnEpochDay)
                            .put("completedAtEpochMs", completion.completedAtEpochMs),
                    )
                }
            },
        )
        .put(
            "plannedSupplements",
            JSONArray().also { array ->
                log.plannedSupplements.forEach { supplement ->
                    array.put(
                        JSONObject()
                            .put("id", supplement.id)
                            .put("name", supplement.name)
                            .put("amount", supplement.amount)
                            .put("unit", supplement.unit)
                            .put("timeOfDay", supplement.timeOfDay)
                            .put("frequency", supplement.frequency.stableId)
                            .put("timing", supplement.timing.stableId)
                            .put("notes", supplement.notes),
                    )
                }
            },
        )
        .put(
            "supplementCompletions",
            JSONArray().also { array ->
                log.supplementCompletions.forEach { completion ->
                    array.put(
                        JSONObject()
                            .put("planId", completion.planId)
                            .put("completedOnEpochDay", completion.completedOnEpochDay)
                            .put("completedAtEpochMs", completion.completedAtEpochMs),
                    )
                }
            },
        )
        .put(
            "customFoods",
            JSONArray().also { array ->
                log.customFoods.forEach { food -> array.put(encodeCustomFood(food)) }
            },
        )
        .put("sharing", encodeSharing(log.sharing))

    /**
     * Fields for every measurement type are written on each record whatever its type. A blood
     * pressure reading still carries glucose and custom keys, with JSON null for the nullable
     * numbers. Enum-like fields go by stableId.
     */
    private fun encodeHealthMeasurement(measurement: HealthMeasurement): JSONObject = JSONObject()
        .put("id", measurement.id)
        .put("type", measurement.type.stableId)
        .put("measuredAtEpochMs", measurement.measuredAtEpochMs)
        .putNullable("systolicMmhg", measurement.systolicMmhg)
        .putNullable("diastolicMmhg", measurement.diastolicMmhg)
        .putNullable("pulseBpm", measurement.pulseBpm)
        .put("bodyPosition", measurement.bodyPosition.stableId)
        .putNullable("glucoseValue", measurement.glucoseValue)
        .put("glucoseUnit", measurement.glucoseUnit.stableId)
        .put("glucoseContext", measurement.glucoseContext.stableId)
        .putNullable("weightKg", measurement.weightKg)
        .put("customName", measurement.customName)
        .putNullable("customValue", measurement.customValue)
        .put("customUnit", measurement.customUnit)
        .put("note", measurement.note)
        .put("source", measurement.source.stableId)
        .put("reviewStatus", measurement.reviewStatus.stableId)

    /**
     * Reached only when encodeFoodWater is called with includeHealthMeasurements true, which
     * happens only in the file export.
     */
    private fun encodeHealthLabResult(result: HealthLabResult): JSONObject = JSONObject()
        .put("id", result.id)
        .put("testName", result.testName)
        .put("value", result.value)
        .put("unit", result.unit)
        .put("referenceRange", result.referenceRange)
        .put("testedAtEpochMs", result.testedAtEpochMs)
        .put("confidencePercent", result.confidencePercent)
        .put("reviewStatus", result.reviewStatus.stableId)

    /**
     * Uses the same nutrient keys as a logged food entry, so one field list reads both. Tags
     * become a JSON array, and ingredients, recipeSteps and allergens are written as they are
     * held.
     */
    private fun encodeCustomFood(food: CustomFood): JSONObject = JSONObject()
        .put("id", food.id)
        .put("name", food.name)
        .put("serving", food.serving)
        .put("caloriesKcal", food.caloriesKcal)
        .put("proteinGrams", food.proteinGrams)
        .put("carbohydratesGrams", food.carbohydratesGrams)
        .put("fatGrams", food.fatGrams)
        .put("creatineGrams", food.creatineGrams)
        .put("fiberGrams", food.fiberGrams)
        .put("sugarGrams", food.sugarGrams)
        .put("saturatedFatGrams", food.saturatedFatGrams)
        .put("cholesterolMilligrams", food.cholesterolMilligrams)
        .put("sodiumMilligrams", food.sodiumMilligrams)
        .put("potassiumMilligrams", food.potassiumMilligrams)
        .put("calciumMilligrams", food.calciumMilligrams)
        .put("ironMilligrams", food.ironMilligrams)
        .put("vitaminAMicrograms", food.vitaminAMicrograms)
        .put("vitaminCMilligrams", food.vitaminCMilligrams)
        .put("vitaminDMicrograms", food.vitaminDMicrograms)
        .put("vitaminB12Micrograms", food.vitaminB12Micrograms)
        .put("ingredients", food.ingredients)
        .put("recipeSteps", food.recipeSteps)
        .put("allergens", food.allergens)
        .put("tags", JSONArray(food.tags))
        .put("createdAtEpochMs", food.createdAtEpochMs)

    /**
     * photoBytesIncluded is always false here. Photo bytes appear only in the sync payload's
     * progressPhotos array and never in the export file.
     */
    private fun encodePhotoMetadata(photo: ProgressPhoto): JSONObject = JSONObject()
        .put("id", photo.id)
        .put("takenAtEpochMs", photo.takenAtEpochMs)
        .put("importedAtEpochMs", photo.importedAtEpochMs)
        .put("angle", photo.angle.name)
        .putNullable("note", photo.note)
        .put("sharing", encodeSharing(photo.sharing))
        .put("photoBytesIncluded", false)

    /**
     * The audience is written by stableId and recipient ids in iteration order. An empty recipient
     * collection gives an empty array, not null.
     */
    private fun encodeSharing(policy: SharePolicy): JSONObject = JSONObject()
        .put("audience", policy.audience.stableId)
        .put("recipientIds", JSONArray().also { array -> policy.recipientIds.forEach(array::put) })

    /**
     * Only the preferences listed here are written. Enum settings are stored by name, so renaming
     * one of those constants changes what an export contains. Reminder hours and minutes are
     * written as held, with no range check.
     */
    private fun encodeSettings(settings: AppSettings): JSONObject = JSONObject()
        .put("voiceGuidanceEnabled", settings.voiceGuidanceEnabled)
        .put("firstRunLearnCompleted", settings.firstRunLearnCompleted)
        .put("profileOnboardingCompleted", settings.profileOnboardingCompleted)
        .put("firstRunPlanCompleted", settings.firstRunPlanCompleted)
        .put("firstRunFoodPlanCompleted", settings.firstRunFoodPlanCompleted)
        .put("easyPracticeFlowEnabled", settings.easyPracticeFlowEnabled)
        .put("themeMode", settings.themeMode.name)
        .put("colorTheme", settings.colorTheme.name)
        .put("textScale", settings.textScale.name)
        .put("highContrastVisuals", settings.highContrastVisuals)
        .put("defaultCameraPreference", settings.defaultCameraPreference.name)
        .put("keepScreenAwakeDuringWorkout", settings.keepScreenAwakeDuringWorkout)
        .put("speechSpeed", settings.speechSpeed.name)
        .put("wifiOnlyForAiAudio", settings.wifiOnlyForAiAudio)
        .put("aiFeaturesEnabled", settings.aiFeaturesEnabled)
        .put("healthConnectEnabled", settings.healthConnectEnabled)
        .put("healthConnectEnabledFeatures", JSONArray().also { array -> settings.healthConnectEnabledFeatures.forEach(array::put) })
        .put("cloudSyncCategories", JSONArray().also { array -> settings.cloudSyncCategories.forEach(array::put) })
        .put("workoutRemindersEnabled", settings.workoutRemindersEnabled)
        .put("workoutReminderHour", settings.workoutReminderHour)
        .put("workoutReminderMinute", settings.workoutReminderMinute)
        .put("restDayRemindersEnabled", settings.restDayRemindersEnabled)
        .put("restDayReminderHour", settings.restDayReminderHour)
        .put("restDayReminderMinute", settings.restDayReminderMinute)
        .put("medicationRemindersEnabled", settings.medicationRemindersEnabled)

    /**
     * Equipment passes through resolvedEquipment and custom names through
     * normalizeCustomEquipmentNames before writing. The output holds those processed lists, not
     * profile.equipment and profile.customEquipment as stored. Goal, experience, gender and
     * secondaryGoal go by enum name, while training status, days and limitations go by stableId.
     */
    private fun encodeFitnessProfile(profile: FitnessProfile): JSONObject = JSONObject()
        .put("goal", profile.goal.name)
        .put("experience", profile.experience.name)
        .putNullable("currentTrainingStatus", profile.currentTrainingStatus?.stableId)
        .put("trainingDays", JSONArray().also { array -> profile.trainingDays.forEach { array.put(it.stableId) } })
        .put("equipment", JSONArray().also { array -> resolvedEquipment(profile.equipment).forEach { array.put(it.name) } })
        .put("customEquipment", JSONArray().also { array -> normalizeCustomEquipmentNames(profile.customEquipment).forEach(array::put) })
        .putNullable("targetWeightKg", profile.targetWeightKg)
        .putNullable("optionalLimitations", profile.optionalLimitations)
        .putNullable("displayName", profile.displayName)
        .putNullable("gender", profile.gender?.name)
        .putNullable("heightCm", profile.heightCm)
        .putNullable("weightKg", profile.weightKg)
        .putNullable("ageYears", profile.ageYears)
        .putNullable("bodyFatPercentage", profile.bodyFatPercentage)
        .putNullable("sessionDurationMinutes", profile.sessionDurationMinutes)
        .putNullable("secondaryGoal", profile.secondaryGoal?.name)
        .put("structuredLimitations", JSONArray().also { array -> profile.structuredLimitations.forEach { array.put(it.stableId) } })

    /**
     * Maps a Kotlin null to JSONObject.NULL so the key is still written, with a JSON null value. A
     * plain null passed to org.json's put removes the key instead. Readers can therefore rely on
     * these keys being present. As with every put here, a NaN or infinite Double makes org.json
     * throw JSONException, which aborts building the whole enclosing payload.
     */
    private fun JSONObject.putNullable(name: String, value: Any?): JSONObject =
        put(name, value ?: JSONObject.NULL)

    /**
     * Deletes files in the export directory whose last-modified time is more than a day before
     * now. For example, a file written at 09:00:00.000 survives an export at exactly 09:00:00.000
     * the next day and is removed by one a millisecond later. Subdirectories are skipped. A failed
     * delete is ignored, so that file is tried again on the next export.
     */
    private fun cleanupOldExports(directory: File) {
        // Compared with lastModified, which comes from the file system clock. A device clock moved
        // backwards can keep old files past the day, and one moved forwards can remove them early.
        val threshold = System.currentTimeMillis() - EXPORT_RETENTION_MS
        // listFiles returns null when the directory cannot be listed. In that case nothing is
        // deleted and the export still goes ahead.
        directory.listFiles()
            ?.filter { it.isFile && it.lastModified() < threshold }
            ?.forEach { it.delete() }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device language, so file names have the same
     * shape everywhere. The time is the device's local zone, not UTC. A new formatter per call
     * avoids sharing a SimpleDateFormat, which is not thread-safe. The clock is read separately
     * from exportedAtEpochMs, so the name and the payload timestamp can differ slightly.
     */
    private fun fileTimestamp(): String = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())

    /**
     * At most four photos are considered for one sync payload, each also limited to 900,000 bytes.
     * Declaration order does not matter for members of an object.
     */
    private const val MAX_SYNC_PHOTOS = 4
}
