/*
 * Runs named assistant tool calls against a prepared context and turns each one into a JSON result
 * object. execute dispatches on the tool name. Read tools return a stored JSON snapshot from
 * AiAssistantToolContext. Propose tools check their arguments through the required* helpers, build
 * an AiAssistantProposal and wrap it with proposalExecution, which serializes it through
 * toModelJson. Any exception from JSON access or a failed require is caught in execute and becomes
 * an ok=false payload carrying the exception message. The object holds no state, so each call
 * depends only on its arguments and the given context.
 */
package com.torvalia.app.data

import com.torvalia.app.model.ExerciseType
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.UUID
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Stateless dispatcher. Every result carries an "ok" flag, and only successful propose tools also
 * return the AiAssistantProposal object next to the JSON.
 */
internal object AiAssistantToolExecutor {
    // Any failure while running a tool is reported back as an error payload instead of being thrown.
    fun execute(name: String, arguments: JSONObject, context: AiAssistantToolContext): AiAssistantToolExecution =
        runCatching {
            // Unknown names produce "unknown_tool" without throwing. Known names may throw from
            // getJSONArray, getInt or require, and the runCatching around this when turns that
            // into an error payload.
            when (name) {
                "get_recent_workouts" -> {
                    // The caller must ask for 3 to 5 workouts. Anything else fails with "limit is
                    // invalid" before the snapshot is even parsed.
                    val limit = arguments.requiredInt("limit", 3..5)
                    // The stored workouts must be a JSON array. Malformed text throws here and
                    // surfaces as an error payload, not as "unavailable".
                    val input = JSONArray(context.recentWorkoutsJson)
                    // Copies the first min(limit, available) entries. For example, limit 4 with
                    // only 2 stored workouts yields 2, and an empty array yields an empty list
                    // with ok=true.
                    AiAssistantToolExecution(
                        okData(
                            "recentWorkouts",
                            JSONArray().also { out ->
                                repeat(minOf(limit, input.length())) { i -> out.put(input.get(i)) }
                            },
                        ),
                    )
                }
                "get_food_today" -> readSnapshot(context.foodTodayJson, "foodToday")
                "get_health_connect" -> readSnapshot(context.healthConnectJson, "healthConnect")
                "get_settings" -> readSnapshot(context.settingsJson, "settings")
                "get_profile" -> readSnapshot(context.profileJson, "profile")
                "get_exercise_details" -> {
                    // Ids are checked against the lower-case pattern before the map lookup. An
                    // unknown but well-formed id finds no entry and readSnapshot reports
                    // "exerciseDetails unavailable".
                    val id = arguments.requiredId("exerciseId")
                    readSnapshot(context.exerciseDetailsJson[id], "exerciseDetails")
                }
                "get_today_plan" -> {
                    // Same lookup scheme as the exercise details: a missing day plan becomes a
                    // "todayPlan unavailable" error.
                    val dayId = arguments.requiredId("dayId")
                    readSnapshot(context.todayPlansJson[dayId], "todayPlan")
                }
                "get_progress" -> readSnapshot(context.progressJson, "progress")
                "propose_adjust_routine" -> {
                    val dayId = arguments.requiredId("dayId")
                    // routineIndex is zero-based with range 0..7. The summary shows it plus one,
                    // so index 2 is displayed as 3.
                    val index = arguments.requiredInt("routineIndex", 0..7)
                    val sets = arguments.requiredInt("sets", 1..10)
                    val reps = arguments.requiredInt("reps", 1..100)
                    val reason = arguments.requiredText("reason", 200)
                    val proposal = AiAssistantProposal(
                        kind = "adjust_routine",
                        title = "پیشنهاد تغییر ست و تکرار",
                        summary = "$dayId · حرکت ${index + 1}: $sets ست × $reps تکرار؛ $reason",
                        dayId = dayId,
                        routineIndex = index,
                        sets = sets,
                        reps = reps,
                    )
                    // Returns the proposal without applying it; proposalExecution marks the
                    // payload saved=false.
                    proposalExecution(proposal)
                }
                "propose_change_rest" -> {
                    val dayId = arguments.requiredId("dayId")
                    val index = arguments.requiredInt("routineIndex", 0..7)
                    // restType must be exactly "transition" or "round" after trimming. Case
                    // differences are rejected.
                    val restType = arguments.requiredEnum("restType", setOf("transition", "round"))
                    // 0 seconds is accepted, so a proposal can remove a rest entirely; the upper
                    // bound is 600.
                    val rest = arguments.requiredInt("restSeconds", 0..600)
                    val reason = arguments.requiredText("reason", 200)
                    proposalExecution(
                        AiAssistantProposal(
                            kind = "change_rest",
                            title = "پیشنهاد تغییر استراحت گروه",
                            summary = "$dayId · حرکت ${index + 1} · $restType: $rest ثانیه؛ $reason",
                            dayId = dayId,
                            routineIndex = index,
                            restType = restType,
                            restSeconds = rest,
                        ),
                    )
                }
                "propose_replace_exercise" -> {
                    val dayId = arguments.requiredId("dayId")
                    val index = arguments.requiredInt("routineIndex", 0..7)
                    val replacement = arguments.requiredId("replacementExerciseId")
                    // The replacement is checked for support and equipment before the reason is
                    // read. A bad exercise therefore reports its own error even when the reason is
                    // also missing.
                    validateProposedExercise(replacement, context.profileJson)
                    val reason = arguments.requiredText("reason", 200)
                    proposalExecution(
                        AiAssistantProposal(
                            kind = "replace_exercise",
                            title = "پیشنهاد جایگزینی حرکت",
                            summary = "$dayId · حرکت ${index + 1} ← $replacement؛ $reason",
                            dayId = dayId,
                            routineIndex = index,
                            replacementExerciseId = replacement,
                        ),
                    )
                }
                "propose_add_food_water" -> {
                    // Both the foods and waterMilliliters arrays must be present, because
                    // getJSONArray throws when a key is absent, but either may be empty.
                    val foods = parseFoods(arguments.getJSONArray("foods"))
                    val water = parseWater(arguments.getJSONArray("waterMilliliters"))
                    // Rejects a proposal where both lists are empty. The summary totals the water,
                    // so [250, 500] is shown as 750 millilitres.
                    require(foods.isNotEmpty() || water.isNotEmpty()) { "proposal is empty" }
                    proposalExecution(
                        AiAssistantProposal(
                            kind = "add_food_water",
                            title = "پیشنهاد ثبت غذا و آب",
                            summary = "${foods.size} ردیف غذا و ${water.sum()} میلی‌لیتر آب",
                            foods = foods,
                            waterMilliliters = water,
                        ),
                    )
                }
                "propose_edit_meal_plan" -> {
                    // An empty plannedMeals array passes parsing, so a plan of zero meals can be
                    // proposed.
                    val meals = parsePlannedMeals(arguments.getJSONArray("plannedMeals"))
                    val reason = arguments.requiredText("reason", 240)
                    proposalExecution(
                        AiAssistantProposal(
                            kind = "edit_meal_plan",
                            title = "پیشنهاد ویرایش برنامه وعده‌های امروز",
                            summary = "${meals.size} وعده برای امروز؛ $reason",
                            plannedMeals = meals,
                        ),
                    )
                }
                "propose_set_nutrition_targets" -> {
                    // A null or blank profile stops the proposal before any target value is read.
                    require(!context.profileJson.isNullOrBlank()) { "profile is required for personalized nutrition targets" }
                    val targets = AiAssistantNutritionTargets(
                        caloriesKcal = arguments.requiredInt("caloriesKcal", 0..20_000),
                        caloriesMinKcal = arguments.requiredInt("caloriesMinKcal", 0..20_000),
                        caloriesMaxKcal = arguments.requiredInt("caloriesMaxKcal", 0..20_000),
                        proteinGrams = arguments.requiredDouble("proteinGrams", 0.0..2_000.0),
                        proteinMinGrams = arguments.requiredDouble("proteinMinGrams", 0.0..2_000.0),
                        proteinMaxGrams = arguments.requiredDouble("proteinMaxGrams", 0.0..2_000.0),
                        carbohydratesGrams = arguments.requiredDouble("carbohydratesGrams", 0.0..2_000.0),
                        carbohydratesMinGrams = arguments.requiredDouble("carbohydratesMinGrams", 0.0..2_000.0),
                        carbohydratesMaxGrams = arguments.requiredDouble("carbohydratesMaxGrams", 0.0..2_000.0),
                        fatGrams = arguments.requiredDouble("fatGrams", 0.0..2_000.0),
                        fatMinGrams = arguments.requiredDouble("fatMinGrams", 0.0..2_000.0),
                        fatMaxGrams = arguments.requiredDouble("fatMaxGrams", 0.0..2_000.0),
                        waterMilliliters = arguments.requiredInt("waterMilliliters", 0..20_000),
                        waterMinMilliliters = arguments.requiredInt("waterMinMilliliters", 0..20_000),
                        waterMaxMilliliters = arguments.requiredInt("waterMaxMilliliters", 0..20_000),
                        reason = arguments.requiredText("reason", 240),
                    )
                    // Every nutrient must satisfy min <= target <= max. For example, calories
                    // 1800/2200/2600 pass, but a minimum of 2300 with a target of 2200 fails.
                    requireOrderedNutritionTargets(targets)
                    proposalExecution(
                        AiAssistantProposal(
                            kind = "set_nutrition_targets",
                            title = "پیشنهاد هدف و حدود تغذیه",
                            summary = "کالری ${targets.caloriesKcal}، پروتئین ${targets.proteinGrams.formatNutritionNumber()} گرم، آب ${targets.waterMilliliters} میلی‌لیتر؛ ${targets.reason}",
                            nutritionTargets = targets,
                        ),
                    )
                }
                "propose_next_week_plan" -> {
                    // The headline is trimmed, must not be empty and may be at most 120
                    // characters.
                    val headline = arguments.requiredText("headline", 120)
                    // The profile is passed through so each drafted exercise is checked against
                    // the equipment listed there.
                    val days = parseRoutineDays(arguments.getJSONArray("days"), context.profileJson)
                    proposalExecution(
                        AiAssistantProposal(
                            kind = "next_week_plan",
                            title = "پیشنهاد برنامه هفته بعد",
                            summary = "$headline · ${days.size} روز تمرین",
                            routineDraft = AiAssistantRoutineDraft(headline, days),
                        ),
                    )
                }
                else -> AiAssistantToolExecution(errorData("unknown_tool"))
            }
        }.getOrElse { AiAssistantToolExecution(errorData(it.message ?: "invalid_tool_arguments")) }

    /**
     * Handles a missing map entry, a blank string and unparsable JSON the same way, each giving
     * "<name> unavailable".
     */
    private fun readSnapshot(raw: String?, name: String): AiAssistantToolExecution {
        if (raw.isNullOrBlank()) return AiAssistantToolExecution(errorData("$name unavailable"))
        // A value that parses as either an array or an object is returned as is under the key
        // given by name.
        val data = raw.toJsonValue() ?: return AiAssistantToolExecution(errorData("$name unavailable"))
        return AiAssistantToolExecution(okData(name, data))
    }

    /**
     * Builds the model-facing payload and keeps the typed proposal alongside it. Nothing is stored
     * by this method, which is reflected in saved=false.
     */
    private fun proposalExecution(proposal: AiAssistantProposal): AiAssistantToolExecution {
        val data = JSONObject()
            .put("ok", true)
            .put("saved", false)
            .put("proposal", proposal.toModelJson())
        return AiAssistantToolExecution(data, proposal)
    }

    /**
     * Parses the drafted week. It needs 1 to 7 days, each day needs 1 to 8 exercises, and dayIds
     * must not repeat.
     */
    private fun parseRoutineDays(days: JSONArray, profileJson: String?): List<AiAssistantRoutineDay> {
        require(days.length() in 1..7) { "days must contain 1..7 items" }
        val seenDays = mutableSetOf<String>()
        return buildList(days.length()) {
            for (dayIndex in 0 until days.length()) {
                val day = days.getJSONObject(dayIndex)
                val dayId = day.requiredId("dayId")
                // Set.add returns false for an id already seen, so a second "monday" entry fails
                // with "duplicate day".
                require(seenDays.add(dayId)) { "duplicate day" }
                val exercises = day.getJSONArray("exercises")
                require(exercises.length() in 1..8) { "each day needs 1..8 exercises" }
                add(
                    AiAssistantRoutineDay(
                        dayId = dayId,
                        exercises = buildList(exercises.length()) {
                            for (i in 0 until exercises.length()) {
                                val exercise = exercises.getJSONObject(i)
                                val id = exercise.requiredId("exerciseId")
                                // Each exercise goes through the same support and equipment check
                                // as a single replacement. One unsupported id rejects the whole
                                // draft.
                                validateProposedExercise(id, profileJson)
                                val sets = exercise.requiredInt("sets", 1..10)
                                val reps = exercise.requiredInt("reps", 1..100)
                                // repTargets is optional and becomes an empty list when absent.
                                // When present it needs one value per set in 1..100, so sets 3
                                // with [10, 8, 6] passes while [10, 8] fails.
                                val repTargets = exercise.optJSONArray("repTargets")?.let { targets ->
                                    require(targets.length() == sets) { "repTargets must match sets" }
                                    List(targets.length()) { j -> targets.getInt(j).also { require(it in 1..100) } }
                                }.orEmpty()
                                add(AiAssistantRoutineExercise(id, sets, reps, repTargets))
                            }
                        },
                    ),
                )
            }
        }
    }

    /**
     * Rejects ids that ExerciseType does not know and the CUSTOM type. It then asks
     * AiAssistantEquipmentPolicy whether the exercise fits the profile's equipment.
     */
    private fun validateProposedExercise(exerciseId: String, profileJson: String?) {
        val type = ExerciseType.fromId(exerciseId)
        require(type != null && type != ExerciseType.CUSTOM) { "exercise is not supported" }
        // A null profile gives an empty equipment set, so only exercises the policy accepts with
        // no equipment can pass.
        val equipment = profileJson?.profileEquipment().orEmpty()
        require(AiAssistantEquipmentPolicy.supports(exerciseId, equipment)) { "exercise requires equipment not present in profile" }
    }

    /**
     * Reads the profile's "equipment" array as trimmed, lower-cased names, dropping blank entries
     * and collapsing duplicates. Malformed profile JSON or a missing array yields an empty set
     * instead of an error.
     */
    private fun String.profileEquipment(): Set<String> = runCatching {
        val arr = JSONObject(this).optJSONArray("equipment") ?: return emptySet()
        buildSet { repeat(arr.length()) { i -> arr.optString(i, "").trim().lowercase().takeIf { it.isNotBlank() }?.let { add(it) } } }
    }.getOrDefault(emptySet())

    /**
     * Accepts 0 to 12 food rows. Each row needs every field, and name, serving and all numbers are
     * range-checked.
     */
    private fun parseFoods(foods: JSONArray): List<AiAssistantFoodSuggestion> {
        require(foods.length() in 0..12) { "foods must contain 0..12 items" }
        return buildList(foods.length()) {
            for (i in 0 until foods.length()) {
                val food = foods.getJSONObject(i)
                add(
                    AiAssistantFoodSuggestion(
                        name = food.requiredText("name", 100),
                        serving = food.requiredText("serving", 120),
                        caloriesKcal = food.requiredInt("caloriesKcal", 0..10_000),
                        proteinGrams = food.requiredDouble("proteinGrams", 0.0..1_000.0),
                        carbohydratesGrams = food.requiredDouble("carbohydratesGrams", 0.0..1_000.0),
                        fatGrams = food.requiredDouble("fatGrams", 0.0..1_000.0),
                        creatineGrams = food.requiredDouble("creatineGrams", 0.0..50.0),
                    ),
                )
            }
        }
    }

    /**
     * Accepts 0 to 6 water entries, each 50 to 5000 millilitres. For example, 30 is rejected as
     * too small.
     */
    private fun parseWater(water: JSONArray): List<Int> {
        require(water.length() in 0..6) { "water must contain 0..6 items" }
        return List(water.length()) { water.getInt(it).also { value -> require(value in 50..5_000) } }
    }

    /**
     * Each meal needs a slot, name and portion. Nutrient and weight fields may be null or absent,
     * but a present value must be in range.
     */
    private fun parsePlannedMeals(meals: JSONArray): List<AiAssistantPlannedMeal> {
        require(meals.length() in 0..12) { "plannedMeals must contain 0..12 items" }
        return buildList(meals.length()) {
            for (i in 0 until meals.length()) {
                val meal = meals.getJSONObject(i)
                add(
                    AiAssistantPlannedMeal(
                        id = meal.optString("id", "").trim().ifBlank { UUID.randomUUID().toString() },
                        slot = meal.requiredEnum("slot", setOf("breakfast", "lunch", "dinner", "snack")),
                        name = meal.requiredText("name", 120),
                        portion = meal.requiredText("portion", 120),
                        portionGrams = meal.nullableDouble("portionGrams")?.also { require(it in 1.0..10_000.0) },
                        caloriesKcal = meal.nullableInt("caloriesKcal")?.also { require(it in 0..10_000) },
                        proteinGrams = meal.nullableDouble("proteinGrams")?.also { require(it in 0.0..1_000.0) },
                        carbohydratesGrams = meal.nullableDouble("carbohydratesGrams")?.also { require(it in 0.0..1_000.0) },
                        fatGrams = meal.nullableDouble("fatGrams")?.also { require(it in 0.0..1_000.0) },
                        notes = meal.optString("notes", "").trim().also { require(it.length <= 1_000) },
                    ),
                )
            }
        }
    }

    /**
     * Serializes the proposal for the model. Absent optional fields are written as
     * JSONObject.NULL, because org.json drops a key when put is given null, and this keeps every
     * key present.
     */
    private fun AiAssistantProposal.toModelJson(): JSONObject = JSONObject()
        .put("proposalId", id)
        .put("kind", kind)
        .put("title", title)
        .put("summary", summary)
        .put("dayId", dayId ?: JSONObject.NULL)
        .put("routineIndex", routineIndex ?: JSONObject.NULL)
        .put("exerciseId", exerciseId ?: JSONObject.NULL)
        .put("replacementExerciseId", replacementExerciseId ?: JSONObject.NULL)
        .put("sets", sets ?: JSONObject.NULL)
        .put("reps", reps ?: JSONObject.NULL)
        .put("restType", restType ?: JSONObject.NULL)
        .put("restSeconds", restSeconds ?: JSONObject.NULL)
        .put(
            "nutritionTargets",
            nutritionTargets?.let { target ->
                JSONObject()
                    .put("caloriesKcal", target.caloriesKcal)
                    .put("caloriesMinKcal", target.caloriesMinKcal)
                    .put("caloriesMaxKcal", target.caloriesMaxKcal)
                    .put("proteinGrams", target.proteinGrams)
                    .put("proteinMinGrams", target.proteinMinGrams)
                    .put("proteinMaxGrams", target.proteinMaxGrams)
                    .put("carbohydratesGrams", target.carbohydratesGrams)
                    .put("carbohydratesMinGrams", target.carbohydratesMinGrams)
                    .put("carbohydratesMaxGrams", target.carbohydratesMaxGrams)
                    .put("fatGrams", target.fatGrams)
                    .put("fatMinGrams", target.fatMinGrams)
                    .put("fatMaxGrams", target.fatMaxGrams)
                    .put("waterMilliliters", target.waterMilliliters)
                    .put("waterMinMilliliters", target.waterMinMilliliters)
                    .put("waterMaxMilliliters", target.waterMaxMilliliters)
                    .put("reason", target.reason)
            } ?: JSONObject.NULL,
        )
        .put(
            "routineDraft",
            routineDraft?.let { draft ->
                JSONObject()
                    .put("headline", draft.headline)
                    .put(
                        "days",
                        JSONArray().apply {
                            // Mirrors the routine draft back in input order, including repTargets,
                            // which is an empty array when none were given.
                            draft.days.forEach { day ->
                                put(
                                    JSONObject()
                                        .put("dayId", day.dayId)
                                        .put(
                                            "exercises",
                                            JSONArray().apply {
                                                day.exercises.forEach { exercise ->
                                                    put(
                                                        JSONObject()
                                                            .put("exerciseId", exercise.exerciseId)
                                                            .put("sets", exercise.sets)
                                                            .put("reps", exercise.reps)
                                                            .put("repTargets", JSONArray(exercise.repTargets)),
                                                    )
                                                }
                                            },
                                        ),
                                )
                            }
                        },
                    )
            } ?: JSONObject.NULL,
        )
        .put(
            "foods",
            JSONArray().apply {
                // Foods, water and planned meals are always written as arrays, empty for proposal
                // kinds that do not use them.
                foods.forEach { food ->
                    put(
                        JSONObject().put("name", food.name).put("serving", food.serving)
                            .put("caloriesKcal", food.caloriesKcal).put("proteinGrams", food.proteinGrams)
                            .put("carbohydratesGrams", food.carbohydratesGrams).put("fatGrams", food.fatGrams)
                            .put("creatineGrams", food.creatineGrams),
                    )
                }
            },
        )
        .put("waterMilliliters", JSONArray(waterMilliliters))
        .put(
            "plannedMeals",
            JSONArray().apply {
                // Nullable meal numbers are written as JSONObject.NULL so the meal keeps the same
                // set of keys whether or not a value was given.
                plannedMeals.forEach { meal ->
                    put(
                        JSONObject()
                            .put("id", meal.id).put("slot", meal.slot).put("name", meal.name)
                            .put("portion", meal.portion).put("portionGrams", meal.portionGrams ?: JSONObject.NULL)
                            .put("caloriesKcal", meal.caloriesKcal ?: JSONObject.NULL)
                            .put("proteinGrams", meal.proteinGrams ?: JSONObject.NULL)
                            .put("carbohydratesGrams", meal.carbohydratesGrams ?: JSONObject.NULL)
                            .put("fatGrams", meal.fatGrams ?: JSONObject.NULL).put("notes", meal.notes),
                    )
                }
            },
        )

    /**
     * Trims first, so whitespace-only text counts as empty. getString throws when the key is
     * missing, which also ends in an error payload.
     */
    private fun JSONObject.requiredText(key: String, maxLength: Int): String = getString(key).trim().also {
        require(it.isNotEmpty() && it.length <= maxLength) { "$key is invalid" }
    }

    /**
     * Ids allow only lower-case letters, digits and underscores, 3 to 64 characters. "Squat" fails
     * while "back_squat" passes.
     */
    private fun JSONObject.requiredId(key: String): String = requiredText(key, 64).also {
        require(it.matches(Regex("[a-z0-9_]{3,64}"))) { "$key is invalid" }
    }

    /**
     * The range check uses the Kotlin range given by each caller, with both ends inclusive.
     */
    private fun JSONObject.requiredInt(key: String, range: IntRange): Int = getInt(key).also {
        require(it in range) { "$key is invalid" }
    }

    /**
     * Rejects NaN and infinities together with values outside the inclusive range.
     */
    private fun JSONObject.requiredDouble(key: String, range: ClosedFloatingPointRange<Double>): Double =
        getDouble(key).also { require(it.isFinite() && it in range) { "$key is invalid" } }

    /**
     * Membership is checked after trimming and is case-sensitive; values are limited to 32
     * characters.
     */
    private fun JSONObject.requiredEnum(key: String, allowed: Set<String>): String = requiredText(key, 32).also {
        require(it in allowed) { "$key is invalid" }
    }

    /**
     * Treats a missing key and an explicit JSON null alike, since isNull is true for both.
     */
    private fun JSONObject.nullableInt(key: String): Int? = if (isNull(key)) null else getInt(key)
    /**
     * Present values must be finite; callers apply their own range checks afterwards.
     */
    private fun JSONObject.nullableDouble(key: String): Double? = if (isNull(key)) null else getDouble(key).also { require(it.isFinite()) }

    /**
     * Checks run in order calories, protein, carbohydrates, fat, water. They pass no message, so a
     * failure reports Kotlin's default "Failed requirement." text.
     */
    private fun requireOrderedNutritionTargets(target: AiAssistantNutritionTargets) {
        require(target.caloriesMinKcal <= target.caloriesKcal && target.caloriesKcal <= target.caloriesMaxKcal)
        require(target.proteinMinGrams <= target.proteinGrams && target.proteinGrams <= target.proteinMaxGrams)
        require(target.carbohydratesMinGrams <= target.carbohydratesGrams && target.carbohydratesGrams <= target.carbohydratesMaxGrams)
        require(target.fatMinGrams <= target.fatGrams && target.fatGrams <= target.fatMaxGrams)
        require(target.waterMinMilliliters <= target.waterMilliliters && target.waterMilliliters <= target.waterMaxMilliliters)
    }

    /**
     * Whole numbers print without decimals and others with one decimal using a dot separator. For
     * example, 150.0 gives "150" and 150.37 gives "150.4".
     */
    private fun Double.formatNutritionNumber(): String =
        if (this % 1.0 == 0.0) toInt().toString() else "%.1f".format(Locale.US, this)

    /**
     * Picks the parser from the first non-space character: "[" means an array and anything else is
     * tried as an object. Parse failure returns null.
     */
    private fun String.toJsonValue(): Any? = runCatching {
        if (trimStart().startsWith("[")) JSONArray(this) else JSONObject(this)
    }.getOrNull()

    private fun okData(name: String, data: Any): JSONObject = JSONObject().put("ok", true).put(name, data)
    /**
     * Error text is cut to 180 characters so long exception messages stay bounded in the payload.
     */
    private fun errorData(message: String): JSONObject = JSONObject().put("ok", false).put("error", message.take(180))
}
