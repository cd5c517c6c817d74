/*
 * Converts a coach's weekly workout program to and from JSON. encodeForServer walks the WorkoutDay
 * entries, clamps the counts of each non-custom exercise and writes only days that have exercises,
 * then adds a header with a title, notes and the current time. decode reads a payload nested under
 * a "routine" key and rebuilds the WeeklyProgram one day at a time through withRoutine. It also
 * parses an optional nutrition section into a plan, meals, supplements and custom foods. Both
 * directions are lenient: bad entries are skipped or given defaults and clamped values, so one bad
 * entry does not fail the whole payload.
 */
package com.torvalia.app.data

import com.torvalia.app.model.CustomFood
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.SupplementFrequency
import com.torvalia.app.model.SupplementTiming
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutGroupKind
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** Coach routines are encoded with stable day and exercise ids. */
object CoachRoutineCodec {
    /**
     * Builds the upload body: one entry per day that has exercises, each listing up to 20 exercise
     * objects, plus a top-level title, notes, schema version 1 and the creation time in epoch
     * milliseconds.
     */
    fun encodeForServer(program: WeeklyProgram, title: String, notes: String): JSONObject {
        val days = JSONArray()
        // Days are written in WorkoutDay.entries order, identified by stableId rather than by name
        // or ordinal.
        WorkoutDay.entries.forEach { day ->
            val exercises = JSONArray()
            // CUSTOM exercises are dropped before the cap, so a day with 25 items of which 3 are
            // custom sends the first 20 of the remaining 22.
            program.routineFor(day).filter { it.exercise != ExerciseType.CUSTOM }.take(20).forEach { item ->
                val id = item.id.takeIf { it.matches(Regex("[0-9a-fA-F-]{36}")) } ?: UUID.randomUUID().toString()
                // Sets are clamped to 1..20 and reps to 1..100, so 0 sets go out as 1 and 150 reps
                // as 100. The optional keys customTitle and groupId are omitted when null, and
                // missing per-set weights are written as JSON null.
                val value = JSONObject()
                    .put("id", id)
                    .put("exercise", item.exercise.stableId)
                    .put("sets", item.sets.coerceIn(1, 20))
                    .put("reps", item.reps.coerceIn(1, 100))
                    .apply { item.customTitle?.let { put("customTitle", it) } }
                    .put("repTargets", JSONArray(item.setRepTargets))
                    .put(
                        "weightTargetsKg",
                        JSONArray().apply { item.setWeightTargetsKg.forEach { put(it ?: JSONObject.NULL) } },
                    )
                    .apply { item.groupId?.let { put("groupId", it) } }
                    .put("groupKind", item.groupKind.stableId)
                    .put("transitionRestSeconds", item.transitionRestSeconds)
                    .put("roundRestSeconds", item.roundRestSeconds)
                exercises.put(value)
            }
            // A day whose exercises were all filtered out is left out of the array entirely rather
            // than sent with an empty list.
            if (exercises.length() > 0) days.put(JSONObject().put("dayId", day.stableId).put("exercises", exercises))
        }
        // The title is trimmed and cut to 120 characters, and a fixed default title is used if it
        // is blank. Notes are trimmed and cut to 2000 characters.
        return JSONObject()
            .put("schemaVersion", 1)
            .put("title", title.trim().take(120).ifBlank { "برنامه مربی" })
            .put("notes", notes.trim().take(2000))
            .put("days", days)
            .put("createdAtEpochMs", System.currentTimeMillis())
    }

    /**
     * Returns null only when the "routine" object or its "days" array is missing. Otherwise it
     * always returns a routine, which may hold an empty program if no day yields a valid exercise.
     */
    fun decode(response: JSONObject): AssignedCoachRoutine? {
        val bundle = response.optJSONObject("routine") ?: return null
        val days = bundle.optJSONArray("days") ?: return null
        var program = WeeklyProgram()
        for (dayIndex in 0 until days.length()) {
            // Non-object entries and days whose dayId WorkoutDay.fromId does not recognise are
            // skipped silently.
            val dayObject = days.optJSONObject(dayIndex) ?: continue
            val day = WorkoutDay.fromId(dayObject.optString("dayId")) ?: continue
            // A missing exercises array is treated as empty, which leaves that day unchanged.
            val exercises = dayObject.optJSONArray("exercises") ?: JSONArray()
            val items = buildList {
                for (index in 0 until exercises.length()) {
                    val value = exercises.optJSONObject(index) ?: continue
                    // Exercises with an unknown id are dropped rather than mapped to a fallback
                    // type.
                    val type = ExerciseType.fromId(value.optString("exercise")) ?: continue
                    // Missing sets or reps default to 1 before clamping, so the item always has at
                    // least one set.
                    val sets = value.optInt("sets", 1).coerceIn(1, 20)
                    val reps = value.optInt("reps", 1).coerceIn(1, 100)
                    // A blank or whitespace-only groupId becomes null.
                    val groupId = value.optString("groupId").trim().takeIf(String::isNotEmpty)
                    // The group kind is used only when a groupId exists. Without one, or when
                    // fromId does not recognise the kind, it falls back to NONE, so an item is
                    // never grouped without a group id.
                    val groupKind = WorkoutGroupKind.fromId(value.optString("groupKind"))
                        .takeIf { groupId != null } ?: WorkoutGroupKind.NONE
                    // Rep targets are all-or-nothing. The array must have one entry per set and
                    // every entry must be in 1..100. For example, with sets = 3, [10, 8, 0] fails
                    // the range check and the whole list becomes empty.
                    val repTargets = value.optJSONArray("repTargets")
                        ?.let { array ->
                            if (array.length() != sets) emptyList()
                            else (0 until array.length()).map { array.optInt(it, -1) }
                                .takeIf { result -> result.all { it in 1..100 } }
                        }
                        .orEmpty()
                    // Missing or invalid weights stay as null entries so each set keeps its position.
                    val weightTargets = value.optJSONArray("weightTargetsKg")
                        ?.let { array ->
                            if (array.length() != sets) emptyList()
                            else (0 until array.length()).map { offset ->
                                if (array.isNull(offset)) null
                                else array.optDouble(offset, Double.NaN)
                                    .takeIf { it.isFinite() && it in 0.0..1_000.0 }
                            }
                                .takeIf { result ->
                                    result.all { it == null || (it.isFinite() && it in 0.0..1_000.0) }
                                }
                        }
                        .orEmpty()
                    // A blank id gets a fresh random UUID, and unlike the encoder any non-blank id
                    // is kept as-is. Rest times default to the group kind's defaults when absent,
                    // then are clamped to 0..120 and 0..600 seconds.
                    add(
                        RoutineItem(
                            id = value.optString("id").takeIf(String::isNotBlank) ?: UUID.randomUUID().toString(),
                            exercise = type,
                            reps = reps,
                            sets = sets,
                            customTitle = value.optString("customTitle").trim().ifEmpty { null },
                            groupId = groupId,
                            groupKind = groupKind,
                            transitionRestSeconds = value.optInt(
                                "transitionRestSeconds",
                                groupKind.defaultTransitionRestSeconds,
                            ).coerceIn(0, 120),
                            roundRestSeconds = value.optInt(
                                "roundRestSeconds",
                                groupKind.defaultRoundRestSeconds,
                            ).coerceIn(0, 600),
                            repTargets = repTargets,
                            weightTargetsKg = weightTargets,
                        ),
                    )
                }
            }
            // Only days with at least one decoded item are applied, each through withRoutine on
            // the program built so far.
            if (items.isNotEmpty()) program = program.withRoutine(day, items)
        }
        // The title falls back to the same fixed default as the encoder. The timestamp is read
        // from updatedAtEpochMs and is 0 when absent.
        return AssignedCoachRoutine(
            title = bundle.optString("title").ifBlank { "برنامه مربی" },
            notes = bundle.optString("notes"),
            updatedAtEpochMs = bundle.optLong("updatedAtEpochMs"),
            nutrition = bundle.optJSONObject("nutrition")?.let { nutrition ->
                CoachNutritionPlan(
                    caloriesKcal = nutrition.optInt("caloriesKcal", -1).takeIf { it >= 0 },
                    proteinGrams = nutrition.optDouble("proteinGrams", Double.NaN)
                        .takeIf { it.isFinite() },
                    carbohydratesGrams = nutrition.optDouble(
                        "carbohydratesGrams",
                        Double.NaN,
                    ).takeIf { it.isFinite() },
                    fatGrams = nutrition.optDouble("fatGrams", Double.NaN)
                        .takeIf { it.isFinite() },
                    creatineGrams = nutrition.optDouble("creatineGrams", Double.NaN)
                        .takeIf { it.isFinite() },
                    waterMilliliters = nutrition.optInt("waterMilliliters", -1)
                        .takeIf { it >= 0 },
                    notes = nutrition.optString("notes"),
                    customFoods = decodeCustomFoods(nutrition.optJSONArray("customFoods")),
                )
            },
            meals = bundle.optJSONObject("nutrition")?.optJSONArray("meals")
                ?.let { meals ->
                    buildList {
                        // Tracks meal ids so that, when several entries share an id, only the
                        // first is kept.
                        val seen = mutableSetOf<String>()
                        for (index in 0 until meals.length()) {
                            val value = meals.optJSONObject(index) ?: continue
                            // An unknown slot leaves runCatching with null and any exception
                            // thrown while building the PlannedMeal becomes null too, so either
                            // one skips just this entry.
                            val meal = runCatching {
                                PlannedMeal(
                                    id = value.optString("id").takeIf { it.isNotBlank() }
                                        ?: UUID.randomUUID().toString(),
                                    slot = MealTimeSlot.fromStableId(value.optString("slot"))
                                        ?: return@runCatching null,
                                    name = value.optString("name"),
                                    portion = value.optString("portion"),
                                    portionGrams = value.optDouble("portionGrams", Double.NaN)
                                        .takeIf { it.isFinite() },
                                    caloriesKcal = value.optInt("caloriesKcal", -1)
                                        .takeIf { it >= 0 },
                                    proteinGrams = value.optDouble("proteinGrams", Double.NaN)
                                        .takeIf { it.isFinite() },
                                    carbohydratesGrams = value.optDouble(
                                        "carbohydratesGrams",
                                        Double.NaN,
                                    ).takeIf { it.isFinite() },
                                    fatGrams = value.optDouble("fatGrams", Double.NaN)
                                        .takeIf { it.isFinite() },
                                    notes = value.optString("notes"),
                                )
                            }.getOrNull() ?: continue
                            // Blank ids were already replaced by random UUIDs, so only explicit
                            // duplicate ids are dropped here.
                            if (seen.add(meal.id)) add(meal)
                        }
                    }
                }.orEmpty(),
            supplements = bundle.optJSONObject("nutrition")?.optJSONArray("supplements")
                ?.let { supplements ->
                    buildList {
                        // Deduplicates supplements by id in the same first-wins way as meals.
                        val seen = mutableSetOf<String>()
                        for (index in 0 until supplements.length()) {
                            val value = supplements.optJSONObject(index) ?: continue
                            // An unknown frequency drops the supplement, while an unknown timing
                            // falls back to ANYTIME. The amount is passed through even when it is
                            // missing and read as NaN.
                            val supplement = runCatching {
                                PlannedSupplement(
                                    id = value.optString("id").takeIf { it.isNotBlank() }
                                        ?: UUID.randomUUID().toString(),
                                    name = value.optString("name"),
                                    amount = value.optDouble("amount", Double.NaN),
                                    unit = value.optString("unit"),
                                    timeOfDay = value.optString("timeOfDay"),
                                    frequency = SupplementFrequency.fromStableId(
                                        value.optString("frequency"),
                                    ) ?: return@runCatching null,
                                    timing = SupplementTiming.fromStableId(
                                        value.optString("timing"),
                                    ) ?: SupplementTiming.ANYTIME,
                                    notes = value.optString("notes"),
                                )
                            }.getOrNull() ?: continue
                            // When two supplements share an id, the later one is skipped.
                            if (seen.add(supplement.id)) add(supplement)
                        }
                    }
                }.orEmpty(),
            program = program,
        )
    }

    /**
     * A null array yields an empty list, because the loop bound becomes 0.
     */
    private fun decodeCustomFoods(values: JSONArray?): List<CustomFood> = buildList {
        val seen = mutableSetOf<String>()
        for (index in 0 until (values?.length() ?: 0)) {
            val value = values?.optJSONObject(index) ?: continue
            // Missing calories become -1 and missing macros become NaN before they reach the
            // CustomFood constructor. Missing micronutrients and creatine become 0.0. Any
            // exception from the constructor skips only this food.
            val food = runCatching {
                // Tags are cut to 8 after blank ones are removed, and a missing creation time is
                // set to the moment of decoding.
                CustomFood(
                    id = value.optString("id").takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
                    name = value.optString("name"),
                    serving = value.optString("serving"),
                    caloriesKcal = value.optInt("caloriesKcal", -1),
                    proteinGrams = value.optDouble("proteinGrams", Double.NaN),
                    carbohydratesGrams = value.optDouble("carbohydratesGrams", Double.NaN),
                    fatGrams = value.optDouble("fatGrams", Double.NaN),
                    creatineGrams = value.optDouble("creatineGrams", 0.0),
                    fiberGrams = value.optDouble("fiberGrams", 0.0),
                    sugarGrams = value.optDouble("sugarGrams", 0.0),
                    saturatedFatGrams = value.optDouble("saturatedFatGrams", 0.0),
                    cholesterolMilligrams = value.optDouble("cholesterolMilligrams", 0.0),
                    sodiumMilligrams = value.optDouble("sodiumMilligrams", 0.0),
                    potassiumMilligrams = value.optDouble("potassiumMilligrams", 0.0),
                    calciumMilligrams = value.optDouble("calciumMilligrams", 0.0),
                    ironMilligrams = value.optDouble("ironMilligrams", 0.0),
                    vitaminAMicrograms = value.optDouble("vitaminAMicrograms", 0.0),
                    vitaminCMilligrams = value.optDouble("vitaminCMilligrams", 0.0),
                    vitaminDMicrograms = value.optDouble("vitaminDMicrograms", 0.0),
                    vitaminB12Micrograms = value.optDouble("vitaminB12Micrograms", 0.0),
                    ingredients = value.optString("ingredients"),
                    recipeSteps = value.optString("recipeSteps"),
                    allergens = value.optString("allergens"),
                    tags = value.optJSONArray("tags")?.let { tags ->
                        (0 until tags.length()).map { tags.optString(it) }
                            .filter(String::isNotBlank)
                            .take(8)
                    }.orEmpty(),
                    createdAtEpochMs = value.optLong("createdAtEpochMs", System.currentTimeMillis()),
                )
            }.getOrNull() ?: continue
            // As with meals and supplements, the first food with a given id wins.
            if (seen.add(food.id)) add(food)
        }
    }
}
