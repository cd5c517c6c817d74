/*
 * Adds a JSON field, storing a Kotlin null as JSONObject.NULL.
 */
package com.torvalia.app.data

import org.json.JSONObject
import android.content.Context
import android.util.AtomicFile
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanGenerationMetadata
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.FoodShoppingListItem
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.SupplementFrequency
import com.torvalia.app.model.SupplementTiming
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WorkoutDayType
import java.io.File
import org.json.JSONArray

private fun JSONObject.putNullable(
    name: String,
    value: Any?,
): JSONObject = put(name, value ?: JSONObject.NULL)

internal class WeeklyFoodPlanStore(context: Context) {
    /**
     * noBackupFilesDir is excluded from Android auto backup, so a restored device starts without a
     * stored plan.
     */
    private val directory = File(context.noBackupFilesDir, DIRECTORY_NAME)
    private val file = File(directory, FILE_NAME)

    /**
     * Any failure, such as an unreadable file, malformed JSON or an invalid plan, yields null
     * instead of throwing. A missing file also yields null.
     */
    fun load(): WeeklyFoodPlan? = runCatching {
        if (!file.exists() && !File("${file.path}.bak").exists()) return@runCatching null
        val raw = String(AtomicFile(file).readFully(), Charsets.UTF_8)
        decode(raw)
    }.getOrNull()

    fun save(plan: WeeklyFoodPlan) {
        if (!directory.exists() && !directory.mkdirs()) {
            error("Could not create weekly food plan storage")
        }
        // AtomicFile writes to a separate file and only replaces the stored plan in finishWrite.
        // If the write fails, the previous plan remains readable.
        val atomicFile = AtomicFile(file)
        val stream = atomicFile.startWrite()
        try {
            stream.write(encode(plan).toString().toByteArray(Charsets.UTF_8))
            atomicFile.finishWrite(stream)
        } catch (error: Throwable) {
            // This removes the partial write for any Throwable, then rethrows, so the caller still
            // sees the failure.
            atomicFile.failWrite(stream)
            throw error
        }
    }

    fun clear() {
        if (file.exists()) file.delete()
        // AtomicFile may leave a backup copy next to the main file.
        File("${file.path}.bak").let { if (it.exists()) it.delete() }
    }

    private fun encode(plan: WeeklyFoodPlan): JSONObject {
        // JSONObject.NULL keeps the key present when there is no metadata. On decode,
        // optJSONObject returns null for it.
        val meta =
            plan.generationMetadata?.let(::encodeGenerationMetadata)
                ?: JSONObject.NULL
        return JSONObject()
            .put("schemaVersion", SCHEMA_VERSION)
            .put("id", plan.id)
            .put("title", plan.title)
            .put("description", plan.description)
            .put("source", plan.source.name)
            .put("shoppingList", JSONArray().apply { plan.shoppingList.forEach { put(encodeShoppingItem(it)) } })
            .put("generationMetadata", meta)
            .put("supplements", JSONArray().apply { plan.supplements.forEach { put(encodeSupplement(it)) } })
            .put("rationale", JSONArray(plan.rationale))
            .put("warnings", JSONArray(plan.warnings))
            .put("disclaimer", plan.disclaimer)
            .put("days", JSONArray().apply { plan.days.forEach { put(encodeDay(it)) } })
    }

    private fun encodeDay(day: FoodPlanDay): JSONObject = JSONObject()
        .put("dayId", day.dayId)
        .put("label", day.label)
        .put("meals", JSONArray().apply { day.meals.forEach { put(encodeMeal(it)) } })

    private fun encodeGenerationMetadata(metadata: FoodPlanGenerationMetadata): JSONObject {
        val dayTypes = JSONObject()
        metadata.dayTypes.forEach { (dayId, dayType) ->
            dayTypes.put(dayId, dayType.stableId)
        }
        val targets = JSONObject()
        metadata.nutritionTargetSnapshot.forEach { (dayId, target) ->
            targets.put(dayId, encodeTarget(target))
        }
        return JSONObject()
            .put("generatorVersion", metadata.generatorVersion)
            .put("generatedAt", metadata.generatedAtEpochMs)
            .put("styleId", metadata.styleId)
            .put("workoutPlanFingerprint", metadata.workoutPlanFingerprint)
            .put("catalogVersion", metadata.catalogVersion)
            .put("dayTypes", dayTypes)
            .put("nutritionTargetSnapshot", targets)
    }

    /**
     * The metadata is all-or-nothing. An unknown style, an unknown day type, an invalid target, or
     * an empty map for either snapshot makes the whole metadata null, while the plan itself still
     * loads.
     */
    private fun decodeGenerationMetadata(value: JSONObject?): FoodPlanGenerationMetadata? {
        value ?: return null
        val styleId = value.optString("styleId")
        val style = FoodPlanStyle.fromStableId(styleId) ?: return null
        val dayTypes = decodeDayTypes(value.optJSONObject("dayTypes")) ?: return null
        val targets = decodeTargetSnapshot(value.optJSONObject("nutritionTargetSnapshot")) ?: return null
        return runCatching {
            FoodPlanGenerationMetadata(
                value.optString("generatorVersion"),
                // "generatedAtEpochMs" is read only as a fallback when "generatedAt" is missing or invalid.
                value.optLong("generatedAt", value.optLong("generatedAtEpochMs", -1L)),
                style,
                value.optString("workoutPlanFingerprint"),
                dayTypes,
                targets,
                styleId,
                value.optString("workoutPlanFingerprint"),
                value.optString("catalogVersion"),
                targets,
            )
        }.getOrNull()
    }

    private fun decodeDayTypes(value: JSONObject?): Map<String, WorkoutDayType>? {
        value ?: return null
        val result = mutableMapOf<String, WorkoutDayType>()
        val keys = value.keys()
        while (keys.hasNext()) {
            val dayId = keys.next()
            val dayType = WorkoutDayType.fromStableId(value.optString(dayId)) ?: return null
            result[dayId] = dayType
        }
        // An empty object counts as invalid, so a plan whose metadata has no day types loads with
        // null metadata.
        return result.takeIf { it.isNotEmpty() }
    }

    private fun decodeTargetSnapshot(value: JSONObject?): Map<String, DailyNutritionTarget>? {
        value ?: return null
        val result = mutableMapOf<String, DailyNutritionTarget>()
        val keys = value.keys()
        while (keys.hasNext()) {
            val dayId = keys.next()
            result[dayId] = decodeTarget(value.optJSONObject(dayId)) ?: return null
        }
        return result.takeIf { it.isNotEmpty() }
    }

    private fun encodeTarget(target: DailyNutritionTarget): JSONObject = JSONObject()
        .put("dayType", target.dayType.stableId)
        .put("caloriesKcal", target.caloriesKcal)
        .put("proteinGrams", target.proteinGrams)
        .put("carbohydratesGrams", target.carbohydratesGrams)
        .put("fatGrams", target.fatGrams)
        .putNullable("waterMilliliters", target.waterMilliliters)

    private fun decodeTarget(value: JSONObject?): DailyNutritionTarget? {
        value ?: return null
        val dayType = WorkoutDayType.fromStableId(value.optString("dayType")) ?: return null
        // Missing macro fields reach the constructor as -1 or NaN, and a throwing constructor
        // turns this target into null. Water is optional: a missing or negative value becomes
        // null.
        return runCatching {
            DailyNutritionTarget(
                dayType = dayType,
                caloriesKcal = value.optInt("caloriesKcal", -1),
                proteinGrams = value.optDouble("proteinGrams", Double.NaN),
                carbohydratesGrams = value.optDouble("carbohydratesGrams", Double.NaN),
                fatGrams = value.optDouble("fatGrams", Double.NaN),
                waterMilliliters = value.optInt("waterMilliliters", -1).takeIf { it >= 0 },
            )
        }.getOrNull()
    }

    private fun encodeMeal(meal: PlannedMeal): JSONObject = JSONObject()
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

    private fun encodeShoppingItem(item: FoodShoppingListItem): JSONObject = JSONObject()
        .put("foodId", item.foodId)
        .put("foodName", item.foodName)
        .put("foodNameFa", item.foodNameFa)
        .put("category", item.category)
        .put("totalGrams", item.totalGrams)
        .put("normalPortionGrams", item.normalPortionGrams)
        .put("normalPortionLabelFa", item.normalPortionLabelFa)
        .put("estimatedPortions", item.estimatedPortions)
        .put("usageLabels", JSONArray(item.usageLabels))

    private fun encodeSupplement(supplement: PlannedSupplement): JSONObject = JSONObject()
        .put("id", supplement.id)
        .put("name", supplement.name)
        .put("amount", supplement.amount)
        .put("unit", supplement.unit)
        .put("timeOfDay", supplement.timeOfDay)
        .put("frequency", supplement.frequency.stableId)
        .put("timing", supplement.timing.stableId)
        .put("notes", supplement.notes)

    /**
     * The schemaVersion check runs before any field is read. A file without the key reads as -1
     * and is rejected.
     */
    private fun decode(raw: String): WeeklyFoodPlan? {
        val root = JSONObject(raw)
        // Files written with another schema version are ignored.
        if (root.optInt("schemaVersion", -1) != SCHEMA_VERSION) return null
        // An unrecognised or missing source rejects the whole plan, unlike meals, days or list
        // items, which are skipped one by one.
        val source = runCatching { FoodPlanSource.valueOf(root.optString("source")) }.getOrNull() ?: return null
        // A missing days array is treated as empty rather than as an error.
        val daysArray = root.optJSONArray("days") ?: JSONArray()
        val days = buildList<FoodPlanDay> {
            for (index in 0 until daysArray.length()) {
                // Entries that are not JSON objects are skipped, so the day count can be smaller
                // than the stored array length.
                val day = daysArray.optJSONObject(index) ?: continue
                val mealsArray = day.optJSONArray("meals") ?: JSONArray()
                val meals = buildList<PlannedMeal> {
                    for (mealIndex in 0 until mealsArray.length()) {
                        // An invalid meal is dropped without dropping its day, so a day may load
                        // with fewer meals or none.
                        decodeMeal(mealsArray.optJSONObject(mealIndex))?.let(::add)
                    }
                }
                // A day whose constructor throws is left out instead of failing the plan.
                runCatching {
                    FoodPlanDay(
                        dayId = day.optString("dayId"),
                        label = day.optString("label"),
                        meals = meals,
                    )
                }.getOrNull()?.let(::add)
            }
        }
        return runCatching {
            WeeklyFoodPlan(
                id = root.optString("id"),
                title = root.optString("title"),
                description = root.optString("description"),
                source = source,
                days = days,
                shoppingList = decodeShoppingList(root.optJSONArray("shoppingList")),
                generationMetadata = decodeGenerationMetadata(root.optJSONObject("generationMetadata")),
                supplements = decodeSupplements(root.optJSONArray("supplements")),
                rationale = strings(root.optJSONArray("rationale")),
                warnings = strings(root.optJSONArray("warnings")),
                disclaimer = root.optString("disclaimer"),
            )
        }.getOrNull()
    }

    private fun decodeMeal(value: JSONObject?): PlannedMeal? = runCatching {
        value ?: return@runCatching null
        // A meal with an unknown slot id is discarded, since it could not be placed in the day.
        val slot = MealTimeSlot.fromStableId(value.optString("slot")) ?: return@runCatching null
        // Optional numbers are kept only when valid: fitScore only in 0..100, doubles only when
        // finite, calories only when non-negative. Anything else becomes null. Only the first five
        // fit score reasons are kept.
        PlannedMeal(
            id = value.optString("id"),
            slot = slot,
            name = value.optString("name"),
            portion = value.optString("portion"),
            catalogFoodId = value.optString("catalogFoodId").takeIf { it.isNotBlank() && !value.isNull("catalogFoodId") },
            fitScore = value.optInt("fitScore", -1).takeIf { it in 0..100 },
            fitScoreReasons = strings(value.optJSONArray("fitScoreReasons")).take(5),
            portionGrams = value.optDouble("portionGrams", Double.NaN).takeIf(Double::isFinite),
            caloriesKcal = value.optInt("caloriesKcal", -1).takeIf { it >= 0 },
            proteinGrams = value.optDouble("proteinGrams", Double.NaN).takeIf(Double::isFinite),
            carbohydratesGrams = value.optDouble("carbohydratesGrams", Double.NaN).takeIf(Double::isFinite),
            fatGrams = value.optDouble("fatGrams", Double.NaN).takeIf(Double::isFinite),
            notes = value.optString("notes"),
        )
    }.getOrNull()

    /**
     * A null array gives an empty list, and items whose constructor throws are skipped.
     */
    private fun decodeShoppingList(array: JSONArray?): List<FoodShoppingListItem> = buildList {
        for (index in 0 until (array?.length() ?: 0)) {
            array?.optJSONObject(index)?.let { value ->
                runCatching {
                    FoodShoppingListItem(
                        foodId = value.optString("foodId"),
                        foodName = value.optString("foodName"),
                        foodNameFa = value.optString("foodNameFa"),
                        category = value.optString("category"),
                        totalGrams = value.optDouble("totalGrams", Double.NaN),
                        normalPortionGrams = value.optDouble("normalPortionGrams", Double.NaN),
                        normalPortionLabelFa = value.optString("normalPortionLabelFa"),
                        estimatedPortions = value.optInt("estimatedPortions", -1),
                        usageLabels = strings(value.optJSONArray("usageLabels")),
                    )
                }.getOrNull()?.let(::add)
            }
        }
    }

    private fun decodeSupplements(array: JSONArray?): List<PlannedSupplement> = buildList {
        for (index in 0 until (array?.length() ?: 0)) {
            array?.optJSONObject(index)?.let { value ->
                runCatching {
                    // A supplement whose frequency id is unknown is dropped from the list, because
                    // `return@let` leaves the lambda before `add` runs. An unknown timing does not
                    // drop it and falls back to ANYTIME.
                    val frequency =
                        SupplementFrequency.fromStableId(value.optString("frequency"))
                            ?: return@let
                    PlannedSupplement(
                        id = value.optString("id"),
                        name = value.optString("name"),
                        amount = value.optDouble("amount", Double.NaN),
                        unit = value.optString("unit"),
                        timeOfDay = value.optString("timeOfDay"),
                        frequency = frequency,
                        timing =
                            SupplementTiming.fromStableId(value.optString("timing"))
                                ?: SupplementTiming.ANYTIME,
                        notes = value.optString("notes"),
                    )
                }.getOrNull()?.let(::add)
            }
        }
    }

    /**
     * Entries are trimmed, and blank ones or ones longer than 240 characters are dropped. For
     * example, ["  oats ", "", x] with x of 300 characters gives ["oats"]. Non-string entries are
     * converted by optString.
     */
    private fun strings(array: JSONArray?): List<String> = buildList {
        for (index in 0 until (array?.length() ?: 0)) {
            array?.optString(index, "")?.trim()?.takeIf { it.isNotBlank() && it.length <= 240 }?.let(::add)
        }
    }

    private companion object {
        /**
         * Must match the value decode checks. Bumping it makes existing files load as null until
         * they are saved again.
         */
        const val SCHEMA_VERSION = 1
        const val DIRECTORY_NAME = "pose_gym_food_plan"
        const val FILE_NAME = "weekly_food_plan_v1.json"
    }
}
