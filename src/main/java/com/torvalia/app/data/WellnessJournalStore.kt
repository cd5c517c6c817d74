/*
 * Stores a WellnessJournal as a single JSON document in the app's no-backup storage and reads it
 * back. Reads and writes go through AtomicFile. save runs the journal through encode and
 * per-section encoders, then commits the whole file at once. load decodes it, and returns an empty
 * journal when no file exists, the schema version differs or anything throws. Each section decoder
 * skips unreadable items and later duplicate ids, then sorts newest first. Every item carries its
 * own sharing policy, and decodeSharing falls back to private for that policy.
 */
package com.torvalia.app.data

import android.content.Context
import android.util.AtomicFile
import com.torvalia.app.model.BodyMeasurementEntry
import com.torvalia.app.model.BodyMeasurementType
import com.torvalia.app.model.BodyMeasurementValue
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.CardioActivity
import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.ProgressPhotoAngle
import com.torvalia.app.model.ShareAudience
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.WellnessJournal
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds only the two paths, with no cached journal. Every load reads the whole file and every save
 * rewrites the whole file, so callers always save a complete journal, never a single section.
 */
internal class WellnessJournalStore(context: Context) {
    /**
     * noBackupFilesDir is excluded from Android auto backup, so the journal stays on this device.
     */
    private val directory = File(context.noBackupFilesDir, DIRECTORY_NAME)
    private val journalFile = File(directory, JOURNAL_FILE_NAME)

    fun load(): WellnessJournal {
        // AtomicFile keeps a ".bak" copy while a write is in progress. If only that copy survives
        // an interrupted write, readFully restores it, so both paths must be checked before
        // treating the journal as absent.
        if (!journalFile.exists() && !File("${journalFile.path}.bak").exists()) return WellnessJournal()
        // Any read, JSON or constructor failure gives an empty journal, the same result as having
        // no file. A caller cannot tell corrupt data from no data.
        return runCatching { decode(String(AtomicFile(journalFile).readFully(), Charsets.UTF_8)) }
            .getOrDefault(WellnessJournal())
    }

    fun save(journal: WellnessJournal) {
        // exists is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!directory.exists() && !directory.mkdirs()) {
            throw IllegalStateException("Could not create private wellness storage")
        }
        // finishWrite commits the new file and drops the backup. Until then, the previous journal
        // stays readable.
        val atomic = AtomicFile(journalFile)
        val output = atomic.startWrite()
        try {
            output.write(encode(journal).toString().toByteArray(Charsets.UTF_8))
            atomic.finishWrite(output)
        } catch (throwable: Throwable) {
            // failWrite discards the partial output and restores the previous file. The throwable
            // is rethrown so the caller learns the save did not happen.
            atomic.failWrite(output)
            throw throwable
        }
    }

    /**
     * Both the file and its backup are removed; otherwise a later load could restore the old
     * journal from the ".bak" copy. Failures from delete are ignored.
     */
    fun clear() {
        if (journalFile.exists()) journalFile.delete()
        File("${journalFile.path}.bak").takeIf(File::exists)?.delete()
    }

    /**
     * Every list section is written even when it is empty. The targets key is left out when there
     * are no targets, and decode then reads the missing object back as null.
     */
    private fun encode(journal: WellnessJournal): JSONObject = JSONObject()
        .put(KEY_SCHEMA_VERSION, SCHEMA_VERSION)
        .put(KEY_BODY_WEIGHT_ENTRIES, JSONArray().apply {
            journal.bodyWeightEntries.forEach { put(encodeBodyWeight(it)) }
        })
        .put(KEY_MEASUREMENT_ENTRIES, JSONArray().apply {
            journal.measurementEntries.forEach { put(encodeMeasurements(it)) }
        })
        .put(KEY_NUTRITION_ENTRIES, JSONArray().apply {
            journal.nutritionEntries.forEach { put(encodeNutritionEntry(it)) }
        })
        .put(KEY_CARDIO_ENTRIES, JSONArray().apply {
            journal.cardioEntries.forEach { put(encodeCardioEntry(it)) }
        })
        .put(KEY_PROGRESS_PHOTOS, JSONArray().apply {
            journal.progressPhotos.forEach { put(encodePhoto(it)) }
        })
        .apply {
            journal.nutritionTargets?.let { put(KEY_NUTRITION_TARGETS, encodeNutritionTargets(it)) }
        }

    private fun decode(raw: String): WellnessJournal {
        val root = JSONObject(raw)
        // A missing version reads as -1, so a file without it also decodes to an empty journal.
        // Raising SCHEMA_VERSION without migration code makes every existing journal load as
        // empty.
        if (root.optInt(KEY_SCHEMA_VERSION, -1) != SCHEMA_VERSION) return WellnessJournal()
        // A missing section becomes an empty list, so a file holding only some sections still
        // loads the rest.
        return WellnessJournal(
            bodyWeightEntries = root.optJSONArray(KEY_BODY_WEIGHT_ENTRIES)
                ?.let(::decodeBodyWeights).orEmpty(),
            measurementEntries = root.optJSONArray(KEY_MEASUREMENT_ENTRIES)
                ?.let(::decodeMeasurements).orEmpty(),
            nutritionTargets = root.optJSONObject(KEY_NUTRITION_TARGETS)?.let(::decodeNutritionTargets),
            nutritionEntries = root.optJSONArray(KEY_NUTRITION_ENTRIES)
                ?.let(::decodeNutritionEntries).orEmpty(),
            cardioEntries = root.optJSONArray(KEY_CARDIO_ENTRIES)
                ?.let(::decodeCardioEntries).orEmpty(),
            progressPhotos = root.optJSONArray(KEY_PROGRESS_PHOTOS)
                ?.let(::decodePhotos).orEmpty(),
        )
    }

    /**
     * The note is written only when it is not blank, and an absent note decodes to null.
     */
    private fun encodeBodyWeight(entry: BodyWeightEntry): JSONObject = JSONObject()
        .put(KEY_ID, entry.id)
        .put(KEY_MEASURED_AT, entry.measuredAtEpochMs)
        .put(KEY_WEIGHT_KG, entry.weightKg)
        .put(KEY_SHARING, encodeSharing(entry.sharing))
        .apply { entry.note.nullIfBlank()?.let { put(KEY_NOTE, it) } }

    /**
     * Lenient decoder: one bad element drops only that element. Example: [{id a, t 100}, {id a, t
     * 200}, {id b, t 50}] keeps the first a and b, dropping the second a, and returns a(100) then
     * b(50).
     */
    private fun decodeBodyWeights(array: JSONArray): List<BodyWeightEntry> {
        val result = mutableListOf<BodyWeightEntry>()
        val ids = mutableSetOf<String>()
        for (index in 0 until array.length()) {
            // optJSONObject yields null for null, numbers or strings in the array, so those slots
            // are skipped.
            val json = array.optJSONObject(index) ?: continue
            val entry = runCatching {
                BodyWeightEntry(
                    id = json.optString(KEY_ID),
                    measuredAtEpochMs = json.optLong(KEY_MEASURED_AT),
                    weightKg = json.optDouble(KEY_WEIGHT_KG, Double.NaN),
                    note = json.optionalNote(),
                    sharing = decodeSharing(json),
                )
            }.getOrNull()
            // ids.add runs only for a built entry, so the first valid occurrence of an id in file
            // order wins, before any sorting.
            if (entry != null && ids.add(entry.id)) result += entry
        }
        // sortedByDescending is stable, so entries with equal timestamps keep their file order.
        return result.sortedByDescending(BodyWeightEntry::measuredAtEpochMs)
    }

    private fun encodeMeasurements(entry: BodyMeasurementEntry): JSONObject = JSONObject()
        .put(KEY_ID, entry.id)
        .put(KEY_MEASURED_AT, entry.measuredAtEpochMs)
        .put(
            KEY_VALUES,
            JSONArray().apply {
                entry.values.forEach { value ->
                    put(
                        JSONObject()
                            .put(KEY_TYPE, value.type.name)
                            .put(KEY_CENTIMETERS, value.centimeters)
                    )
                }
            },
        )
        .put(KEY_SHARING, encodeSharing(entry.sharing))
        .apply { entry.note.nullIfBlank()?.let { put(KEY_NOTE, it) } }

    private fun decodeMeasurements(array: JSONArray): List<BodyMeasurementEntry> {
        val result = mutableListOf<BodyMeasurementEntry>()
        val ids = mutableSetOf<String>()
        for (index in 0 until array.length()) {
            val json = array.optJSONObject(index) ?: continue
            // Values are decoded outside runCatching because decodeMeasurementValues already drops
            // bad values one at a time. An entry whose values all fail still loads, with an empty
            // list.
            val values = json.optJSONArray(KEY_VALUES)?.let(::decodeMeasurementValues).orEmpty()
            val entry = runCatching {
                BodyMeasurementEntry(
                    id = json.optString(KEY_ID),
                    measuredAtEpochMs = json.optLong(KEY_MEASURED_AT),
                    values = values,
                    note = json.optionalNote(),
                    sharing = decodeSharing(json),
                )
            }.getOrNull()
            if (entry != null && ids.add(entry.id)) result += entry
        }
        return result.sortedByDescending(BodyMeasurementEntry::measuredAtEpochMs)
    }

    /**
     * Keeps at most one value per measurement type, the first readable one, and keeps file order
     * without sorting.
     */
    private fun decodeMeasurementValues(array: JSONArray): List<BodyMeasurementValue> {
        val result = mutableListOf<BodyMeasurementValue>()
        val types = mutableSetOf<BodyMeasurementType>()
        for (index in 0 until array.length()) {
            val json = array.optJSONObject(index) ?: continue
            // valueOf throws for a name with no matching enum constant, so that value is skipped
            // instead of failing the whole entry.
            val type = runCatching { BodyMeasurementType.valueOf(json.optString(KEY_TYPE)) }.getOrNull()
                ?: continue
            val value = runCatching {
                BodyMeasurementValue(type, json.optDouble(KEY_CENTIMETERS, Double.NaN))
            }.getOrNull()
            if (value != null && types.add(type)) result += value
        }
        return result
    }

    /**
     * updatedAt and sharing are always written. Each target field is written only when it is set,
     * and decode reads an absent key back as null.
     */
    private fun encodeNutritionTargets(targets: NutritionTargets): JSONObject = JSONObject()
        .put(KEY_UPDATED_AT, targets.updatedAtEpochMs)
        .apply {
            targets.caloriesKcal?.let { put(KEY_CALORIES_KCAL, it) }
            targets.proteinGrams?.let { put(KEY_PROTEIN_GRAMS, it) }
            targets.carbohydratesGrams?.let { put(KEY_CARBOHYDRATES_GRAMS, it) }
            targets.fatGrams?.let { put(KEY_FAT_GRAMS, it) }
            targets.waterMilliliters?.let { put(KEY_WATER_MILLILITERS, it) }
            targets.caloriesMinKcal?.let { put(KEY_CALORIES_MIN_KCAL, it) }
            targets.caloriesMaxKcal?.let { put(KEY_CALORIES_MAX_KCAL, it) }
            targets.proteinMinGrams?.let { put(KEY_PROTEIN_MIN_GRAMS, it) }
            targets.proteinMaxGrams?.let { put(KEY_PROTEIN_MAX_GRAMS, it) }
            targets.carbohydratesMinGrams?.let { put(KEY_CARBOHYDRATES_MIN_GRAMS, it) }
            targets.carbohydratesMaxGrams?.let { put(KEY_CARBOHYDRATES_MAX_GRAMS, it) }
            targets.fatMinGrams?.let { put(KEY_FAT_MIN_GRAMS, it) }
            targets.fatMaxGrams?.let { put(KEY_FAT_MAX_GRAMS, it) }
            targets.waterMinMilliliters?.let { put(KEY_WATER_MIN_MILLILITERS, it) }
            targets.waterMaxMilliliters?.let { put(KEY_WATER_MAX_MILLILITERS, it) }
        }
        .put(KEY_SHARING, encodeSharing(targets.sharing))

    /**
     * Any constructor failure discards all the targets, and decode then stores null for
     * nutritionTargets.
     */
    private fun decodeNutritionTargets(json: JSONObject): NutritionTargets? = runCatching {
        NutritionTargets(
            caloriesKcal = json.optionalInt(KEY_CALORIES_KCAL),
            proteinGrams = json.optionalDouble(KEY_PROTEIN_GRAMS),
            carbohydratesGrams = json.optionalDouble(KEY_CARBOHYDRATES_GRAMS),
            fatGrams = json.optionalDouble(KEY_FAT_GRAMS),
            updatedAtEpochMs = json.optLong(KEY_UPDATED_AT),
            sharing = decodeSharing(json),
            waterMilliliters = json.optionalInt(KEY_WATER_MILLILITERS),
            caloriesMinKcal = json.optionalInt(KEY_CALORIES_MIN_KCAL),
            caloriesMaxKcal = json.optionalInt(KEY_CALORIES_MAX_KCAL),
            proteinMinGrams = json.optionalDouble(KEY_PROTEIN_MIN_GRAMS),
            proteinMaxGrams = json.optionalDouble(KEY_PROTEIN_MAX_GRAMS),
            carbohydratesMinGrams = json.optionalDouble(KEY_CARBOHYDRATES_MIN_GRAMS),
            carbohydratesMaxGrams = json.optionalDouble(KEY_CARBOHYDRATES_MAX_GRAMS),
            fatMinGrams = json.optionalDouble(KEY_FAT_MIN_GRAMS),
            fatMaxGrams = json.optionalDouble(KEY_FAT_MAX_GRAMS),
            waterMinMilliliters = json.optionalInt(KEY_WATER_MIN_MILLILITERS),
            waterMaxMilliliters = json.optionalInt(KEY_WATER_MAX_MILLILITERS),
        )
    }.getOrNull()

    /**
     * Absent macros are left out of the object, while the cardio encoder writes JSON null for the
     * same case. optionalInt and optionalDouble read both forms as null.
     */
    private fun encodeNutritionEntry(entry: NutritionEntry): JSONObject = JSONObject()
        .put(KEY_ID, entry.id)
        .put(KEY_LOGGED_AT, entry.loggedAtEpochMs)
        .apply {
            entry.caloriesKcal?.let { put(KEY_CALORIES_KCAL, it) }
            entry.proteinGrams?.let { put(KEY_PROTEIN_GRAMS, it) }
            entry.carbohydratesGrams?.let { put(KEY_CARBOHYDRATES_GRAMS, it) }
            entry.fatGrams?.let { put(KEY_FAT_GRAMS, it) }
            entry.note.nullIfBlank()?.let { put(KEY_NOTE, it) }
        }
        .put(KEY_SHARING, encodeSharing(entry.sharing))

    private fun decodeNutritionEntries(array: JSONArray): List<NutritionEntry> {
        val result = mutableListOf<NutritionEntry>()
        val ids = mutableSetOf<String>()
        for (index in 0 until array.length()) {
            val json = array.optJSONObject(index) ?: continue
            val entry = runCatching {
                NutritionEntry(
                    id = json.optString(KEY_ID),
                    loggedAtEpochMs = json.optLong(KEY_LOGGED_AT),
                    caloriesKcal = json.optionalInt(KEY_CALORIES_KCAL),
                    proteinGrams = json.optionalDouble(KEY_PROTEIN_GRAMS),
                    carbohydratesGrams = json.optionalDouble(KEY_CARBOHYDRATES_GRAMS),
                    fatGrams = json.optionalDouble(KEY_FAT_GRAMS),
                    note = json.optionalNote(),
                    sharing = decodeSharing(json),
                )
            }.getOrNull()
            if (entry != null && ids.add(entry.id)) result += entry
        }
        return result.sortedByDescending(NutritionEntry::loggedAtEpochMs)
    }

    private fun encodeCardioEntry(entry: CardioEntry): JSONObject = JSONObject()
        .put(KEY_ID, entry.id)
        .put(KEY_LOGGED_AT, entry.loggedAtEpochMs)
        .put(KEY_ACTIVITY, entry.activity.name)
        .put(KEY_DURATION_MINUTES, entry.durationMinutes)
        .put(KEY_DISTANCE_KM, entry.distanceKm ?: JSONObject.NULL)
        .put(KEY_SPEED_KMH, entry.speedKmh ?: JSONObject.NULL)
        .put(KEY_INCLINE_PERCENT, entry.inclinePercent ?: JSONObject.NULL)
        .put(KEY_RESISTANCE_LEVEL, entry.resistanceLevel ?: JSONObject.NULL)
        .put(KEY_CALORIES_KCAL, entry.caloriesKcal ?: JSONObject.NULL)
        .put(KEY_SHARING, encodeSharing(entry.sharing))
        .apply { entry.note.nullIfBlank()?.let { put(KEY_NOTE, it) } }

    private fun decodeCardioEntries(array: JSONArray): List<CardioEntry> {
        val result = mutableListOf<CardioEntry>()
        val ids = mutableSetOf<String>()
        for (index in 0 until array.length()) {
            val json = array.optJSONObject(index) ?: continue
            // Unlike a bad measurement type, an unknown activity drops the whole cardio entry.
            val activity = runCatching { CardioActivity.valueOf(json.optString(KEY_ACTIVITY)) }
                .getOrNull() ?: continue
            val entry = runCatching {
                CardioEntry(
                    id = json.optString(KEY_ID),
                    loggedAtEpochMs = json.optLong(KEY_LOGGED_AT),
                    activity = activity,
                    durationMinutes = json.optInt(KEY_DURATION_MINUTES),
                    distanceKm = json.optionalDouble(KEY_DISTANCE_KM),
                    speedKmh = json.optionalDouble(KEY_SPEED_KMH),
                    inclinePercent = json.optionalDouble(KEY_INCLINE_PERCENT),
                    resistanceLevel = json.optionalInt(KEY_RESISTANCE_LEVEL),
                    caloriesKcal = json.optionalInt(KEY_CALORIES_KCAL),
                    note = json.optionalNote(),
                    sharing = decodeSharing(json),
                )
            }.getOrNull()
            if (entry != null && ids.add(entry.id)) result += entry
        }
        return result.sortedByDescending(CardioEntry::loggedAtEpochMs)
    }

    /**
     * Only the fileName is stored; the image itself lives outside this JSON document.
     */
    private fun encodePhoto(photo: ProgressPhoto): JSONObject = JSONObject()
        .put(KEY_ID, photo.id)
        .put(KEY_TAKEN_AT, photo.takenAtEpochMs)
        .put(KEY_IMPORTED_AT, photo.importedAtEpochMs)
        .put(KEY_ANGLE, photo.angle.name)
        .put(KEY_FILE_NAME, photo.fileName)
        .put(KEY_SHARING, encodeSharing(photo.sharing))
        .apply { photo.note.nullIfBlank()?.let { put(KEY_NOTE, it) } }

    private fun decodePhotos(array: JSONArray): List<ProgressPhoto> {
        val result = mutableListOf<ProgressPhoto>()
        val ids = mutableSetOf<String>()
        for (index in 0 until array.length()) {
            val json = array.optJSONObject(index) ?: continue
            // An unknown angle drops the photo entry.
            val angle = runCatching { ProgressPhotoAngle.valueOf(json.optString(KEY_ANGLE)) }
                .getOrNull() ?: continue
            val photo = runCatching {
                ProgressPhoto(
                    id = json.optString(KEY_ID),
                    takenAtEpochMs = json.optLong(KEY_TAKEN_AT),
                    importedAtEpochMs = json.optLong(KEY_IMPORTED_AT),
                    angle = angle,
                    fileName = json.optString(KEY_FILE_NAME),
                    note = json.optionalNote(),
                    sharing = decodeSharing(json),
                )
            }.getOrNull()
            if (photo != null && ids.add(photo.id)) result += photo
        }
        // Photos sort by takenAt, not by importedAt.
        return result.sortedByDescending(ProgressPhoto::takenAtEpochMs)
    }

    /**
     * Used when encoding, where a blank note is simply not written.
     */
    private fun String?.nullIfBlank(): String? = this?.takeIf(String::isNotBlank)

    /**
     * Decoding trims the note, while encoding writes it untrimmed. Example: "  leg day " is saved
     * as written and loads back as "leg day", and a note of only spaces loads as null.
     */
    private fun JSONObject.optionalNote(): String? = optString(KEY_NOTE).trim().ifBlank { null }

    /**
     * Int.MIN_VALUE is the failure sentinel, so a stored Int.MIN_VALUE also reads as null.
     * Non-numeric text gives null, and a fractional number is truncated by optInt, for example 2.7
     * becomes 2.
     */
    private fun JSONObject.optionalInt(key: String): Int? =
        if (has(key) && !isNull(key)) optInt(key, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE } else null

    /**
     * Text that is not a number yields NaN, and NaN or infinity yields null, so only finite values
     * reach the model.
     */
    private fun JSONObject.optionalDouble(key: String): Double? =
        if (has(key) && !isNull(key)) optDouble(key, Double.NaN).takeIf { it.isFinite() } else null

    /**
     * The audience is stored by its stableId rather than the enum constant's name. Recipient ids
     * are written for every audience.
     */
    private fun encodeSharing(policy: SharePolicy): JSONObject = JSONObject()
        .put(KEY_AUDIENCE, policy.audience.stableId)
        .put(KEY_RECIPIENT_IDS, JSONArray().apply {
            policy.recipientIds.forEach { put(it) }
        })

    // Falls back to a private policy when the sharing block cannot be read.
    private fun decodeSharing(json: JSONObject): SharePolicy = runCatching {
        val sharing = json.optJSONObject(KEY_SHARING)
        val audience = ShareAudience.fromStableId(sharing?.optString(KEY_AUDIENCE))
        val recipients = sharing?.optJSONArray(KEY_RECIPIENT_IDS)
            ?.let { array -> List(array.length()) { index -> array.optString(index) } }
            .orEmpty()
        // The when has no else branch, so adding a ShareAudience constant will not compile until
        // it gets a branch here.
        when (audience) {
            ShareAudience.PUBLIC -> SharePolicy.public_()
            ShareAudience.COACHES -> SharePolicy.coaches()
            ShareAudience.SELECTED -> SharePolicy.selected(recipients)
            ShareAudience.PRIVATE -> SharePolicy.privateOnly()
        }
    }.getOrDefault(SharePolicy.privateOnly())

    private companion object {
        // Written by encode and compared exactly by decode; any other value makes load return an
        // empty journal.
        const val SCHEMA_VERSION = 1
        const val DIRECTORY_NAME = "pose_gym_wellness"
        // If the directory or file name changes, load finds no file and returns an empty journal,
        // even though the old file still exists.
        const val JOURNAL_FILE_NAME = "journal_v1.json"

        // These strings are the on-disk format. Changing any value orphans that field in existing
        // files, and it then reads as absent.
        const val KEY_SCHEMA_VERSION = "schemaVersion"
        const val KEY_BODY_WEIGHT_ENTRIES = "bodyWeightEntries"
        const val KEY_MEASUREMENT_ENTRIES = "measurementEntries"
        const val KEY_NUTRITION_TARGETS = "nutritionTargets"
        const val KEY_NUTRITION_ENTRIES = "nutritionEntries"
        const val KEY_CARDIO_ENTRIES = "cardioEntries"
        const val KEY_PROGRESS_PHOTOS = "progressPhotos"
        const val KEY_ID = "id"
        const val KEY_MEASURED_AT = "measuredAtEpochMs"
        const val KEY_LOGGED_AT = "loggedAtEpochMs"
        const val KEY_TAKEN_AT = "takenAtEpochMs"
        const val KEY_IMPORTED_AT = "importedAtEpochMs"
        const val KEY_UPDATED_AT = "updatedAtEpochMs"
        const val KEY_WEIGHT_KG = "weightKg"
        const val KEY_VALUES = "values"
        const val KEY_TYPE = "type"
        const val KEY_CENTIMETERS = "centimeters"
        const val KEY_CALORIES_KCAL = "caloriesKcal"
        const val KEY_PROTEIN_GRAMS = "proteinGrams"
        const val KEY_CARBOHYDRATES_GRAMS = "carbohydratesGrams"
        const val KEY_FAT_GRAMS = "fatGrams"
        const val KEY_WATER_MILLILITERS = "waterMilliliters"
        const val KEY_CALORIES_MIN_KCAL = "caloriesMinKcal"
        const val KEY_CALORIES_MAX_KCAL = "caloriesMaxKcal"
        const val KEY_PROTEIN_MIN_GRAMS = "proteinMinGrams"
        const val KEY_PROTEIN_MAX_GRAMS = "proteinMaxGrams"
        const val KEY_CARBOHYDRATES_MIN_GRAMS = "carbohydratesMinGrams"
        const val KEY_CARBOHYDRATES_MAX_GRAMS = "carbohydratesMaxGrams"
        const val KEY_FAT_MIN_GRAMS = "fatMinGrams"
        const val KEY_FAT_MAX_GRAMS = "fatMaxGrams"
        const val KEY_WATER_MIN_MILLILITERS = "waterMinMilliliters"
        const val KEY_WATER_MAX_MILLILITERS = "waterMaxMilliliters"
        const val KEY_NOTE = "note"
        const val KEY_ACTIVITY = "activity"
        const val KEY_DURATION_MINUTES = "durationMinutes"
        const val KEY_DISTANCE_KM = "distanceKm"
        const val KEY_SPEED_KMH = "speedKmh"
        const val KEY_INCLINE_PERCENT = "inclinePercent"
        const val KEY_RESISTANCE_LEVEL = "resistanceLevel"
        const val KEY_ANGLE = "angle"
        const val KEY_FILE_NAME = "fileName"
        const val KEY_SHARING = "sharing"
        const val KEY_AUDIENCE = "audience"
        const val KEY_RECIPIENT_IDS = "recipientIds"
    }
}
