/*
 * Keeps the food and water log, health measurements, lab results, meal and supplement plans with
 * their completions, custom foods and a sharing policy as one JSON document under the app's
 * no-backup directory. save hands the log to encode, which writes a schemaVersion, one array per
 * section and a sharing object, then stores the text through AtomicFile so that a failed write
 * leaves the previous file. load reads the text back through decode, which accepts schema versions
 * 1 through SCHEMA_VERSION and passes each array to its own decoder. Each decoder skips non-object
 * and malformed entries and keeps only the first entry for a repeated key, and several sort their
 * result newest first. Any failure during load yields an empty FoodWaterLog.
 */
package com.torvalia.app.data

import org.json.JSONObject
import android.content.Context
import android.util.AtomicFile
import com.torvalia.app.model.CustomFood
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.FoodPortionBasis
import com.torvalia.app.model.FoodPortionConfidence
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthBodyPosition
import com.torvalia.app.model.HealthGlucoseContext
import com.torvalia.app.model.HealthGlucoseUnit
import com.torvalia.app.model.HealthLabResult
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.HealthMeasurementReviewStatus
import com.torvalia.app.model.HealthMeasurementSource
import com.torvalia.app.model.HealthMeasurementType
import com.torvalia.app.model.MealCompletion
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.ShareAudience
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.SupplementCompletion
import com.torvalia.app.model.SupplementFrequency
import com.torvalia.app.model.SupplementTiming
import com.torvalia.app.model.WaterLogEntry
import org.json.JSONArray
import java.io.File

/**
 * Writes JSONObject.NULL for a null value so the key is still present; decoders read such keys
 * back through optInt or optDouble fallbacks or an isNull check.
 */
private fun JSONObject.putNullable(name: String, value: Any?): JSONObject =
    put(name, value ?: JSONObject.NULL)

class FoodWaterStore(context: Context) {
    // Lives under noBackupFilesDir, which Android auto backup leaves out; save creates the
    // directory when it is first needed.
    private val directory = File(context.noBackupFilesDir, DIRECTORY_NAME)
    private val file = File(directory, FILE_NAME)

    fun load(): FoodWaterLog = runCatching {
        // AtomicFile reads can restore from the ".bak" copy, so the log counts as present if
        // either the main file or that backup exists.
        if (!file.exists() && !File("${file.path}.bak").exists()) FoodWaterLog()
        else decode(String(AtomicFile(file).readFully(), Charsets.UTF_8))
    }.getOrDefault(FoodWaterLog())

    // Throws IllegalStateException when the directory cannot be created, and passes on any
    // exception from encode or from the write itself.
    fun save(log: FoodWaterLog) {
        if (!directory.exists() && !directory.mkdirs()) {
            error("Could not create food and water storage")
        }
        val atomicFile = AtomicFile(file)
        // Bytes go to a separate AtomicFile output, and the main file is replaced only once
        // finishWrite completes.
        val output = atomicFile.startWrite()
        try {
            output.write(encode(log).toString().toByteArray(Charsets.UTF_8))
            atomicFile.finishWrite(output)
        } catch (error: Throwable) {
            atomicFile.failWrite(output)
            throw error
        }
    }

    fun clear() {
        // The delete results are ignored; the ".bak" copy is removed as well so that a later load
        // cannot restore the old log from it.
        if (file.exists()) file.delete()
        val backup = File("${file.path}.bak")
        if (backup.exists()) backup.delete()
    }

    // Every section is written in the log's current list order. A non-finite Double passed to put,
    // directly or through putNullable, makes Android's JSONObject throw JSONException, which
    // aborts save before the main file is replaced.
    private fun encode(log: FoodWaterLog): JSONObject = JSONObject()
        .put("schemaVersion", SCHEMA_VERSION)
        .put("sharing", encodeSharing(log.sharing))
        .put("foodEntries", JSONArray().also { foods ->
            log.foodEntries.forEach {
                // Optional fields go through putNullable, so catalogFoodId, portionGrams and
                // mealSlot are stored as JSON null rather than left out. source is stored by enum
                // name, while the other enums use their stableId.
                foods.put(
                    JSONObject()
                        .put("id", it.id)
                        .put("loggedAtEpochMs", it.loggedAtEpochMs)
                        .put("name", it.name)
                        .put("serving", it.serving)
                        .put("caloriesKcal", it.caloriesKcal)
                        .put("proteinGrams", it.proteinGrams)
                        .put("carbohydratesGrams", it.carbohydratesGrams)
                        .put("fatGrams", it.fatGrams)
                        .put("creatineGrams", it.creatineGrams)
                        .put("fiberGrams", it.fiberGrams)
                        .put("sugarGrams", it.sugarGrams)
                        .put("saturatedFatGrams", it.saturatedFatGrams)
                        .put("cholesterolMilligrams", it.cholesterolMilligrams)
                        .put("sodiumMilligrams", it.sodiumMilligrams)
                        .put("potassiumMilligrams", it.potassiumMilligrams)
                        .put("calciumMilligrams", it.calciumMilligrams)
                        .put("ironMilligrams", it.ironMilligrams)
                        .put("vitaminAMicrograms", it.vitaminAMicrograms)
                        .put("vitaminCMilligrams", it.vitaminCMilligrams)
                        .put("vitaminDMicrograms", it.vitaminDMicrograms)
                        .put("vitaminB12Micrograms", it.vitaminB12Micrograms)
                        .putNullable("catalogFoodId", it.catalogFoodId)
                        .putNullable("portionGrams", it.portionGrams)
                        .putNullable("mealSlot", it.mealSlot?.stableId)
                        .put("portionConfidence", it.portionConfidence.stableId)
                        .put("portionBasis", it.portionBasis.stableId)
                        .put("assumptions", JSONArray(it.assumptions))
                        .put("source", it.source.name)
                )
            }
        })
        .put("waterEntries", JSONArray().also { water ->
            log.waterEntries.forEach {
                // Water entries keep only id, time and volume; decodeWater fills a missing volume
                // with -1.
                water.put(
                    JSONObject()
                        .put("id", it.id)
                        .put("loggedAtEpochMs", it.loggedAtEpochMs)
                        .put("milliliters", it.milliliters)
                )
            }
        })
        .put("healthMeasurements", JSONArray().also { measurements ->
            log.healthMeasurements.forEach { measurement ->
                measurements.put(
                    JSONObject()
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
                )
            }
        })
        .put("labResults", JSONArray().also { labs ->
            log.labResults.forEach { lab ->
                labs.put(
                    JSONObject()
                        .put("id", lab.id)
                        .put("testName", lab.testName)
                        .put("value", lab.value)
                        .put("unit", lab.unit)
                        .put("referenceRange", lab.referenceRange)
                        .put("testedAtEpochMs", lab.testedAtEpochMs)
                        .put("confidencePercent", lab.confidencePercent)
                        .put("reviewStatus", lab.reviewStatus.stableId)
                )
            }
        })
        .put("plannedMeals", JSONArray().also { meals ->
            log.plannedMeals.forEach { meal ->
                meals.put(
                    JSONObject()
                        .put("id", meal.id)
                        .put("slot", meal.slot.stableId)
                        .put("name", meal.name)
                        .put("portion", meal.portion)
                        .putNullable("catalogFoodId", meal.catalogFoodId)
                        .putNullable("fitScore", meal.fitScore)
                        .put("fitScoreReasons", JSONArray(meal.fitScoreReasons))
                        .putNullable("portionGrams", meal.portionGrams)
                        .putNullable("caloriesKcal", meal.caloriesKcal)
                        .putNullable("proteinGrams", meal.proteinGrams)
                        .putNullable("carbohydratesGrams", meal.carbohydratesGrams)
                        .putNullable("fatGrams", meal.fatGrams)
                        .put("notes", meal.notes)
                )
            }
        })
        .put("mealCompletions", JSONArray().also { completions ->
            log.mealCompletions.forEach {
                // Completions are keyed by plan id plus epoch day on load, so two records for the
                // same plan and day collapse into the first one.
                completions.put(
                    JSONObject()
                        .put("planId", it.planId)
                        .put("completedOnEpochDay", it.completedOnEpochDay)
                        .put("completedAtEpochMs", it.completedAtEpochMs)
                )
            }
        })
        .put("plannedSupplements", JSONArray().also { supplements ->
            log.plannedSupplements.forEach {
                // frequency and timing are written by stableId. decodePlannedSupplements drops an
                // entry whose frequency no longer resolves but falls back to ANYTIME for an
                // unknown timing.
                supplements.put(
                    JSONObject()
                        .put("id", it.id)
                        .put("name", it.name)
                        .put("amount", it.amount)
                        .put("unit", it.unit)
                        .put("timeOfDay", it.timeOfDay)
                        .put("frequency", it.frequency.stableId)
                        .put("timing", it.timing.stableId)
                        .put("notes", it.notes)
                )
            }
        })
        .put("supplementCompletions", JSONArray().also { completions ->
            log.supplementCompletions.forEach {
                // Same shape as meal completions, and decodeSupplementCompletions applies the same
                // plan-and-day deduplication.
                completions.put(
                    JSONObject()
                        .put("planId", it.planId)
                        .put("completedOnEpochDay", it.completedOnEpochDay)
                        .put("completedAtEpochMs", it.completedAtEpochMs)
                )
            }
        })
        .put("customFoods", JSONArray().also { foods ->
            log.customFoods.forEach { foods.put(encodeCustomFood(it)) }
        })

    // Throws JSONException for text that is not a JSON object; load turns that into an empty log.
    private fun decode(raw: String): FoodWaterLog {
        val root = JSONObject(raw)
        val schema = root.optInt("schemaVersion", -1)
        // Unknown or newer schema versions fall back to an empty log.
        if (schema !in 1..SCHEMA_VERSION) return FoodWaterLog()
        // A section missing from the file comes back as an empty list, because optJSONArray
        // returns null and each decoder then loops zero times; a file without a "customFoods" key,
        // for example, loads with no custom foods.
        return FoodWaterLog(
            foodEntries = decodeFoods(root.optJSONArray("foodEntries")),
            waterEntries = decodeWater(root.optJSONArray("waterEntries")),
            healthMeasurements = decodeHealthMeasurements(root.optJSONArray("healthMeasurements")),
            labResults = decodeLabResults(root.optJSONArray("labResults")),
            plannedMeals = decodePlannedMeals(root.optJSONArray("plannedMeals")),
            mealCompletions = decodeMealCompletions(root.optJSONArray("mealCompletions")),
            plannedSupplements = decodePlannedSupplements(root.optJSONArray("plannedSupplements")),
            supplementCompletions = decodeSupplementCompletions(root.optJSONArray("supplementCompletions")),
            customFoods = decodeCustomFoods(root.optJSONArray("customFoods")),
            sharing = decodeSharing(root)
        )
    }

    // recipientIds are written for every audience, not only SELECTED.
    private fun encodeSharing(policy: SharePolicy): JSONObject = JSONObject()
        .put("audience", policy.audience.stableId)
        .put("recipientIds", JSONArray().also { recipients -> policy.recipientIds.forEach(recipients::put) })

    // Any exception while reading the sharing object falls back to a private-only policy.
    private fun decodeSharing(root: JSONObject): SharePolicy = runCatching {
        val sharing = root.optJSONObject("sharing")
        // With no "sharing" object, null is passed to fromStableId; with the object present but no
        // "audience" key, optString passes the empty string.
        val audience = ShareAudience.fromStableId(sharing?.optString("audience"))
        // Recipient ids are read without trimming or filtering, and only the SELECTED branch uses
        // them.
        val recipients = sharing?.optJSONArray("recipientIds")?.let { ids ->
            buildList { for (index in 0 until ids.length()) add(ids.optString(index)) }
        }.orEmpty()
        when (audience) {
            ShareAudience.PUBLIC -> SharePolicy.public_()
            ShareAudience.COACHES -> SharePolicy.coaches()
            ShareAudience.SELECTED -> SharePolicy.selected(recipients)
            ShareAudience.PRIVATE -> SharePolicy.privateOnly()
        }
    }.getOrDefault(SharePolicy.privateOnly())

    // Unlike the food log arrays, ingredients, recipeSteps and allergens are stored as plain
    // strings; only tags is a JSON array.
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

    // Missing calories default to -1 and the three macro fields to NaN, while micronutrients
    // default to 0.0; an entry whose constructor throws is dropped.
    private fun decodeCustomFoods(array: JSONArray?): List<CustomFood> {
        val foods = mutableListOf<CustomFood>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            val food = runCatching {
                // Tags are not trimmed. Blank ones are removed and only the first 8 of the rest
                // are kept, so 10 tags with one blank keep 8.
                val tags = item.optJSONArray("tags")?.let { tagsArray ->
                    (0 until tagsArray.length()).map { tagsArray.optString(it) }
                } ?: emptyList()
                CustomFood(
                    id = item.optString("id"),
                    name = item.optString("name"),
                    serving = item.optString("serving"),
                    caloriesKcal = item.optInt("caloriesKcal", -1),
                    proteinGrams = item.optDouble("proteinGrams", Double.NaN),
                    carbohydratesGrams = item.optDouble("carbohydratesGrams", Double.NaN),
                    fatGrams = item.optDouble("fatGrams", Double.NaN),
                    creatineGrams = item.optDouble("creatineGrams", 0.0),
                    fiberGrams = item.optDouble("fiberGrams", 0.0),
                    sugarGrams = item.optDouble("sugarGrams", 0.0),
                    saturatedFatGrams = item.optDouble("saturatedFatGrams", 0.0),
                    cholesterolMilligrams = item.optDouble("cholesterolMilligrams", 0.0),
                    sodiumMilligrams = item.optDouble("sodiumMilligrams", 0.0),
                    potassiumMilligrams = item.optDouble("potassiumMilligrams", 0.0),
                    calciumMilligrams = item.optDouble("calciumMilligrams", 0.0),
                    ironMilligrams = item.optDouble("ironMilligrams", 0.0),
                    vitaminAMicrograms = item.optDouble("vitaminAMicrograms", 0.0),
                    vitaminCMilligrams = item.optDouble("vitaminCMilligrams", 0.0),
                    vitaminDMicrograms = item.optDouble("vitaminDMicrograms", 0.0),
                    vitaminB12Micrograms = item.optDouble("vitaminB12Micrograms", 0.0),
                    ingredients = item.optString("ingredients"),
                    recipeSteps = item.optString("recipeSteps"),
                    allergens = item.optString("allergens"),
                    tags = tags.filter(String::isNotBlank).take(8),
                    createdAtEpochMs = item.optLong("createdAtEpochMs", 0L)
                )
            }.getOrNull()
            // identifiers.add returns false for a repeated id, so the first occurrence in file
            // order wins.
            if (food != null && identifiers.add(food.id)) foods.add(food)
        }
        // Sorted newest first by creation time; a missing createdAtEpochMs counts as 0 and sorts
        // last.
        return foods.sortedByDescending { it.createdAtEpochMs }
    }

    private fun decodePlannedMeals(array: JSONArray?): List<PlannedMeal> {
        val meals = mutableListOf<PlannedMeal>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            val meal = runCatching {
                // An unknown or missing slot returns null from runCatching, which drops the meal
                // instead of assigning it a slot.
                val slot = MealTimeSlot.fromStableId(item.optString("slot")) ?: return@runCatching null
                // optString returns the text "null" for a JSON null, hence the isNull check on
                // catalogFoodId. fitScore survives only within 0..100, so 150 or a missing value
                // becomes null. Negative or missing calories become null, non-finite gram values
                // become null, and at most 5 reasons are kept after filtering.
                PlannedMeal(
                    id = item.optString("id"),
                    slot = slot,
                    name = item.optString("name"),
                    portion = item.optString("portion"),
                    catalogFoodId = item.optString("catalogFoodId").takeIf { it.isNotBlank() && !item.isNull("catalogFoodId") },
                    fitScore = item.optInt("fitScore", -1).takeIf { it in 0..100 },
                    fitScoreReasons = item.optJSONArray("fitScoreReasons")?.strings()?.take(5).orEmpty(),
                    portionGrams = item.optDouble("portionGrams", Double.NaN).takeIf(Double::isFinite),
                    caloriesKcal = item.optInt("caloriesKcal", -1).takeIf { it >= 0 },
                    proteinGrams = item.optDouble("proteinGrams", Double.NaN).takeIf(Double::isFinite),
                    carbohydratesGrams = item.optDouble("carbohydratesGrams", Double.NaN).takeIf(Double::isFinite),
                    fatGrams = item.optDouble("fatGrams", Double.NaN).takeIf(Double::isFinite),
                    notes = item.optString("notes")
                )
            }.getOrNull()
            // Meals keep their stored order and are not sorted.
            if (meal != null && identifiers.add(meal.id)) meals.add(meal)
        }
        return meals
    }

    private fun decodeMealCompletions(array: JSONArray?): List<MealCompletion> {
        val completions = mutableListOf<MealCompletion>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            // A missing completedOnEpochDay becomes -1 and a missing completedAtEpochMs becomes 0.
            val completion = runCatching {
                MealCompletion(
                    planId = item.optString("planId"),
                    completedOnEpochDay = item.optLong("completedOnEpochDay", -1L),
                    completedAtEpochMs = item.optLong("completedAtEpochMs", 0L)
                )
            }.getOrNull()
            // The key joins plan id and day, so "m1" on day 19800 is kept once, while "m1" on day
            // 19801 is a separate completion; stored order is kept.
            if (completion != null && identifiers.add("${completion.planId}:${completion.completedOnEpochDay}")) {
                completions.add(completion)
            }
        }
        return completions
    }

    private fun decodePlannedSupplements(array: JSONArray?): List<PlannedSupplement> {
        val supplements = mutableListOf<PlannedSupplement>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            val supplement = runCatching {
                // A missing amount becomes NaN; if the constructor throws on it, runCatching drops
                // the entry.
                PlannedSupplement(
                    id = item.optString("id"),
                    name = item.optString("name"),
                    amount = item.optDouble("amount", Double.NaN),
                    unit = item.optString("unit"),
                    timeOfDay = item.optString("timeOfDay"),
                    frequency = SupplementFrequency.fromStableId(item.optString("frequency"))
                        ?: return@runCatching null,
                    timing = SupplementTiming.fromStableId(item.optString("timing"))
                        ?: SupplementTiming.ANYTIME,
                    notes = item.optString("notes")
                )
            }.getOrNull()
            // The first occurrence of an id wins, and supplements keep their stored order.
            if (supplement != null && identifiers.add(supplement.id)) supplements.add(supplement)
        }
        return supplements
    }

    private fun decodeSupplementCompletions(array: JSONArray?): List<SupplementCompletion> {
        val completions = mutableListOf<SupplementCompletion>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            val completion = runCatching {
                SupplementCompletion(
                    planId = item.optString("planId"),
                    completedOnEpochDay = item.optLong("completedOnEpochDay", -1L),
                    completedAtEpochMs = item.optLong("completedAtEpochMs", 0L)
                )
            }.getOrNull()
            // Same plan-and-day key as meal completions, so a second record for the same plan and
            // day is dropped.
            if (completion != null && identifiers.add("${completion.planId}:${completion.completedOnEpochDay}")) {
                completions.add(completion)
            }
        }
        return completions
    }

    private fun decodeFoods(array: JSONArray?): List<FoodLogEntry> {
        val entries = mutableListOf<FoodLogEntry>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            val entry = runCatching {
                // FoodEntrySource.valueOf throws IllegalArgumentException for an unknown name,
                // which drops the entry, and a missing source reads as "MANUAL". catalogFoodId is
                // trimmed and kept only when non-blank and not JSON null. Assumptions are filtered
                // by strings and capped at 5.
                FoodLogEntry(
                    id = item.optString("id"),
                    loggedAtEpochMs = item.optLong("loggedAtEpochMs", 0L),
                    name = item.optString("name"),
                    serving = item.optString("serving"),
                    caloriesKcal = item.optInt("caloriesKcal", -1),
                    proteinGrams = item.optDouble("proteinGrams", Double.NaN),
                    carbohydratesGrams = item.optDouble("carbohydratesGrams", Double.NaN),
                    fatGrams = item.optDouble("fatGrams", Double.NaN),
                    creatineGrams = item.optDouble("creatineGrams", 0.0),
                    fiberGrams = item.optDouble("fiberGrams", 0.0),
                    sugarGrams = item.optDouble("sugarGrams", 0.0),
                    saturatedFatGrams = item.optDouble("saturatedFatGrams", 0.0),
                    cholesterolMilligrams = item.optDouble("cholesterolMilligrams", 0.0),
                    sodiumMilligrams = item.optDouble("sodiumMilligrams", 0.0),
                    potassiumMilligrams = item.optDouble("potassiumMilligrams", 0.0),
                    calciumMilligrams = item.optDouble("calciumMilligrams", 0.0),
                    ironMilligrams = item.optDouble("ironMilligrams", 0.0),
                    vitaminAMicrograms = item.optDouble("vitaminAMicrograms", 0.0),
                    vitaminCMilligrams = item.optDouble("vitaminCMilligrams", 0.0),
                    vitaminDMicrograms = item.optDouble("vitaminDMicrograms", 0.0),
                    vitaminB12Micrograms = item.optDouble("vitaminB12Micrograms", 0.0),
                    source = FoodEntrySource.valueOf(item.optString("source", "MANUAL")),
                    catalogFoodId = item.optString("catalogFoodId", "").trim()
                        .takeIf { it.isNotBlank() && !item.isNull("catalogFoodId") },
                    portionGrams = item.optDouble("portionGrams", Double.NaN)
                        .takeIf(Double::isFinite),
                    mealSlot = MealTimeSlot.fromStableId(item.optString("mealSlot")),
                    portionConfidence = FoodPortionConfidence.fromStableId(
                        item.optString("portionConfidence")
                    ),
                    portionBasis = FoodPortionBasis.fromStableId(item.optString("portionBasis")),
                    assumptions = item.optJSONArray("assumptions")?.strings().orEmpty().take(5)
                )
            }.getOrNull()
            if (entry != null && identifiers.add(entry.id)) entries.add(entry)
        }
        // Newest entries come first; entries with equal times keep their stored order because
        // sortedByDescending is stable.
        return entries.sortedByDescending(FoodLogEntry::loggedAtEpochMs)
    }

    private fun decodeWater(array: JSONArray?): List<WaterLogEntry> {
        val entries = mutableListOf<WaterLogEntry>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            val entry = runCatching {
                // A missing volume becomes -1; if the constructor throws on it, the entry is
                // dropped.
                WaterLogEntry(
                    id = item.optString("id"),
                    loggedAtEpochMs = item.optLong("loggedAtEpochMs", 0L),
                    milliliters = item.optInt("milliliters", -1)
                )
            }.getOrNull()
            if (entry != null && identifiers.add(entry.id)) entries.add(entry)
        }
        // Newest first, like food entries.
        return entries.sortedByDescending(WaterLogEntry::loggedAtEpochMs)
    }

    private fun decodeHealthMeasurements(array: JSONArray?): List<HealthMeasurement> {
        val measurements = mutableListOf<HealthMeasurement>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            val measurement = runCatching {
                // Measurements whose type no longer resolves are skipped entirely.
                val type = HealthMeasurementType.fromStableId(item.optString("type"))
                    ?: return@runCatching null
                // Blood pressure and pulse values below 0 become null, including the -1 used for a
                // missing or JSON-null field. Non-finite glucose, weight and custom values become
                // null. An unknown position, unit, context or source falls back to UNKNOWN, MG_DL,
                // UNKNOWN or MANUAL respectively.
                HealthMeasurement(
                    id = item.optString("id"), type = type,
                    measuredAtEpochMs = item.optLong("measuredAtEpochMs", 0L),
                    systolicMmhg = item.optInt("systolicMmhg", -1).takeIf { it >= 0 },
                    diastolicMmhg = item.optInt("diastolicMmhg", -1).takeIf { it >= 0 },
                    pulseBpm = item.optInt("pulseBpm", -1).takeIf { it >= 0 },
                    bodyPosition = HealthBodyPosition.fromStableId(
                        item.optString("bodyPosition")
                    ) ?: HealthBodyPosition.UNKNOWN,
                    glucoseValue = item.optDouble("glucoseValue", Double.NaN)
                        .takeIf(Double::isFinite),
                    glucoseUnit = HealthGlucoseUnit.fromStableId(item.optString("glucoseUnit"))
                        ?: HealthGlucoseUnit.MG_DL,
                    glucoseContext = HealthGlucoseContext.fromStableId(
                        item.optString("glucoseContext")
                    ) ?: HealthGlucoseContext.UNKNOWN,
                    weightKg = item.optDouble("weightKg", Double.NaN).takeIf(Double::isFinite),
                    customName = item.optString("customName"),
                    customValue = item.optDouble("customValue", Double.NaN)
                        .takeIf(Double::isFinite),
                    customUnit = item.optString("customUnit"),
                    note = item.optString("note"),
                    source = HealthMeasurementSource.fromStableId(item.optString("source"))
                        ?: HealthMeasurementSource.MANUAL,
                    reviewStatus = HealthMeasurementReviewStatus.fromStableId(
                        item.optString("reviewStatus")
                    )
                )
            }.getOrNull()
            // The first occurrence of an id wins.
            if (measurement != null && identifiers.add(measurement.id)) {
                measurements.add(measurement)
            }
        }
        // Newest measurement first; a missing time counts as 0 and sorts last.
        return measurements.sortedByDescending(HealthMeasurement::measuredAtEpochMs)
    }

    private fun decodeLabResults(array: JSONArray?): List<HealthLabResult> {
        val labs = mutableListOf<HealthLabResult>()
        val identifiers = mutableSetOf<String>()
        for (index in 0 until (array?.length() ?: 0)) {
            val item = array?.optJSONObject(index) ?: continue
            val lab = runCatching {
                // A missing value stays NaN and a missing confidencePercent becomes 0.
                HealthLabResult(
                    id = item.optString("id"), testName = item.optString("testName"),
                    value = item.optDouble("value", Double.NaN),
                    unit = item.optString("unit"),
                    referenceRange = item.optString("referenceRange"),
                    testedAtEpochMs = item.optLong("testedAtEpochMs", 0L),
                    confidencePercent = item.optInt("confidencePercent", 0),
                    reviewStatus = HealthMeasurementReviewStatus.fromStableId(
                        item.optString("reviewStatus")
                    )
                )
            }.getOrNull()
            if (lab != null && identifiers.add(lab.id)) labs.add(lab)
        }
        // Newest test first by testedAtEpochMs.
        return labs.sortedByDescending(HealthLabResult::testedAtEpochMs)
    }

    // Trimmed, non-blank strings of at most 160 characters.
    private fun JSONArray.strings(): List<String> = (0 until length()).mapNotNull {
        // Non-string elements become their text form, so 3 becomes "3". Used for fitScoreReasons
        // and assumptions, whose caps of 5 apply after this filtering.
        optString(it, "").trim().takeIf { value -> value.isNotBlank() && value.length <= 160 }
    }

    private companion object {
        /**
         * decode accepts every version from 1 up to this value, so raising it keeps older files
         * readable, while a file with a higher version still loads as empty.
         */
        const val SCHEMA_VERSION = 5
        const val DIRECTORY_NAME = "pose_gym_food_water"
        /**
         * The file name does not follow SCHEMA_VERSION, so raising the version keeps reading and
         * writing the same file.
         */
        const val FILE_NAME = "food_water_v1.json"
    }
}
