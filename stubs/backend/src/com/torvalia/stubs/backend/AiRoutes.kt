/*
 * The AI endpoints of the stand-in. No language model stands behind them: each answer is built from
 * the request by plain rules (the profile, days and exercise catalogue it sends, the foods its text
 * names, the pixels of its images), in the JSON the app's clients parse. Every call needs an account
 * with credit, and all but speech count toward the daily AI limit.
 */
package com.torvalia.stubs.backend

import java.io.ByteArrayInputStream
import java.time.Instant
import java.time.ZoneOffset
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

// Marks a reply whose body is audio (the value is the bytes) instead of JSON.
internal const val AUDIO_BODY = "\u0000audio"

// App exercise ids this service knows without a catalogue in the request, by the equipment they need.
private val KNOWN_EXERCISES = listOf(
    "squat" to null, "push_up" to null, "reverse_lunge" to null, "plank_hold" to null, "sit_up" to null,
    "calf_raise" to null, "bicep_curl" to "dumbbells", "shoulder_press" to "dumbbells",
    "lateral_raise" to "dumbbells", "chest_press" to "dumbbells",
)

private val WEEK_DAYS = listOf("saturday", "sunday", "monday", "tuesday", "wednesday", "thursday", "friday")

// Per serving: name, serving, kcal, protein, carbohydrates, fat; keyed by the words that name it.
private class Food(val words: List<String>, val name: String, val serving: String, val kcal: Int, val protein: Double, val carbs: Double, val fat: Double)

private val FOODS = listOf(
    Food(listOf("rice", "برنج"), "Rice", "1 cup cooked", 205, 4.3, 44.5, 0.4),
    Food(listOf("chicken", "مرغ"), "Chicken breast", "100 g", 165, 31.0, 0.0, 3.6),
    Food(listOf("egg", "تخم"), "Egg", "1 large", 72, 6.3, 0.4, 4.8),
    Food(listOf("bread", "نان"), "Bread", "1 slice", 80, 3.0, 15.0, 1.0),
    Food(listOf("oat", "جو دوسر"), "Oatmeal", "1 bowl", 150, 5.0, 27.0, 3.0),
    Food(listOf("milk", "شیر"), "Milk", "1 glass", 122, 8.0, 12.0, 4.8),
    Food(listOf("yogurt", "ماست"), "Yogurt", "1 cup", 150, 8.5, 11.4, 8.0),
    Food(listOf("apple", "سیب"), "Apple", "1 medium", 95, 0.5, 25.0, 0.3),
    Food(listOf("banana", "موز"), "Banana", "1 medium", 105, 1.3, 27.0, 0.4),
    Food(listOf("salad", "سالاد"), "Salad", "1 bowl", 50, 2.0, 8.0, 1.0),
    Food(listOf("beef", "گوشت"), "Beef", "100 g", 250, 26.0, 0.0, 15.0),
    Food(listOf("fish", "ماهی"), "Fish", "100 g", 206, 22.0, 0.0, 12.0),
    Food(listOf("potato", "سیب زمینی"), "Potato", "1 medium", 161, 4.3, 37.0, 0.2),
    Food(listOf("cheese", "پنیر"), "Cheese", "30 g", 110, 7.0, 0.4, 9.0),
    Food(listOf("lentil", "عدس"), "Lentils", "1 cup cooked", 230, 18.0, 40.0, 0.8),
)

// Meals per slot for the weekly plans; the day's index picks one, so the days differ.
private val PLAN_MEALS = mapOf(
    "breakfast" to listOf("Oatmeal with milk", "Eggs and bread", "Yogurt with fruit", "Cheese and bread"),
    "lunch" to listOf("Rice with chicken", "Lentil stew with rice", "Fish with potatoes", "Beef with salad"),
    "snack" to listOf("Apple and yogurt", "Banana", "Milk and dates"),
    "dinner" to listOf("Chicken salad", "Omelette with bread", "Lentil soup", "Fish with salad"),
)
private val SLOT_SHARES = listOf("breakfast" to 0.25, "lunch" to 0.35, "snack" to 0.1, "dinner" to 0.3)

private val BODY_REGIONS = listOf(
    "head_neck" to "Head and neck", "shoulders_upper_back" to "Shoulders and upper back", "torso_core" to "Torso and core",
    "hips" to "Hips", "knees_legs" to "Knees and legs", "ankles_feet" to "Ankles and feet",
)

internal fun BackendStub.aiRoutes(proposals: MutableMap<String, Pair<String, JSONObject>>) {
    route("POST", "/v1/openai/responses") { call ->
        aiCall(call)
        val structured = when (val contract = call.body.optString("assistantContract")) {
            "workout_coach" -> workoutCoach(JSONObject(call.body.optString("input")))
            "nutrition_estimate" -> mealEstimate(inputText(call.body))
            "weekly_review" -> weeklyReview(JSONObject(inputText(call.body)))
            "food_water_advice" -> foodWaterAdvice(JSONObject(inputText(call.body)))
            "photo_training_check" -> photoCheck(inputImages(call.body))
            "food_weekly_plan" -> weeklyFoodPlan(JSONObject(inputText(call.body)).optJSONObject("profile"), null)
            "general_chat" -> assistantReply(lastInputText(call.body), null, call.me, proposals)
            else -> fail(400, if (contract.isEmpty()) "assistant_request_invalid" else "assistant_request_schema_invalid")
        }
        JSONObject().put("output_text", structured.toString())
    }
    route("POST", "/v1/assistant-chat") { call ->
        aiCall(call)
        val message = call.body.optString("message").trim()
        if (message.isEmpty() || message.length > 800) fail(400, "assistant_request_invalid")
        assistantReply(message, call.body.optJSONObject("appSnapshot"), call.me, proposals)
    }
    route("POST", "/v1/assistant-proposals/confirm") { call ->
        val id = call.body.optString("proposalId")
        val proposal = proposals[id]?.takeIf { it.first == call.me.id }?.second ?: fail(404, "proposal_not_found")
        if (proposal.optBoolean("applied")) fail(409, "proposal_already_applied")
        proposal.put("applied", true)
        JSONObject().put("clientPersistenceRequired", true)
            .put("proposal", JSONObject().put("proposalId", id).put("kind", proposal.optString("kind")).put("status", "applied").put("saved", true))
    }
    route("POST", "/v1/profile-onboarding") { call ->
        aiCall(call)
        val input = call.body.optString("input")
        val draft = input.lineSequence().firstOrNull { it.trim().startsWith("{") }?.let(::JSONObject) ?: fail(400, "invalid_request")
        JSONObject().put("output_text", profileFromAnswers(draft).toString())
    }
    route("POST", "/v1/workout-planner") { call ->
        aiCall(call)
        workoutPlan(call.body)
    }
    route("POST", "/v1/workout-planner-chat") { call ->
        aiCall(call)
        workoutPlannerChat(call.body)
    }
    route("POST", "/v1/food-planner-chat") { call ->
        aiCall(call)
        val plan = weeklyFoodPlan(call.body.optJSONObject("profile"), call.body.optJSONObject("nutritionTargets"))
        val kcal = plan.optInt("dailyKcal")
        JSONObject().put("phase", "plan")
            .put("message", "A 7-day plan of about $kcal kcal a day, Saturday to Friday.")
            .put("plan", plan)
    }
    route("POST", "/v1/lab-report-extract") { call ->
        aiCall(call)
        val images = call.body.optJSONArray("images") ?: fail(400, "invalid_request")
        if (images.length() !in 1..6) fail(400, "invalid_request")
        labReport((0 until images.length()).map { images.optString(it) })
    }
    route("POST", "/v1/coach-speech") { call ->
        aiCall(call, limited = false)
        val text = call.body.optString("text").trim()
        if (text.isEmpty() || text.length > 240) fail(400, "invalid_request")
        JSONObject().put(AUDIO_BODY, speech(text))
    }
}

// The gateway's checks before any AI work: an account with credit, within the daily limit. Speech
// is not [limited]: the app asks for a whole cue library in one go.
private fun aiCall(call: Call, limited: Boolean = true) {
    val me = call.me
    if (me.creditBalanceRials <= 0) fail(402, "credit_balance_exhausted")
    if (!limited) return
    if (me.aiRequestTimes.count { dayOf(it) == dayOf(call.now) } >= DAILY_AI_LIMIT) fail(429, "daily_limit_reached")
    me.aiRequestTimes += call.now
}

private fun contentParts(body: JSONObject): List<JSONObject> {
    val input = body.optJSONArray("input") ?: return emptyList()
    return (0 until input.length()).mapNotNull(input::optJSONObject).flatMap { item ->
        val content = item.optJSONArray("content") ?: JSONArray()
        (0 until content.length()).mapNotNull(content::optJSONObject)
    }
}

private fun inputText(body: JSONObject): String =
    contentParts(body).firstOrNull { it.optString("type") == "input_text" }?.optString("text") ?: fail(400, "invalid_request")

private fun lastInputText(body: JSONObject): String =
    contentParts(body).lastOrNull { it.optString("type") == "input_text" }?.optString("text") ?: fail(400, "invalid_request")

private fun inputImages(body: JSONObject): List<String> =
    contentParts(body).filter { it.optString("type") == "input_image" }.map { it.optString("image_url").substringAfter(',') }

private fun strings(array: JSONArray?): List<String> = (0 until (array?.length() ?: 0)).map { array!!.optString(it) }

private fun firstNumber(text: String): Double? =
    Regex("""\d+(?:[.,]\d+)?""").find(text.map { if (it.isDigit()) '0' + it.digitToInt() else it }.joinToString(""))
        ?.value?.replace(',', '.')?.toDoubleOrNull()

private fun workoutCoach(request: JSONObject): JSONObject {
    val sets = request.optJSONObject("workout")?.optJSONArray("sets") ?: JSONArray()
    val byExercise = (0 until sets.length()).mapNotNull(sets::optJSONObject).groupBy { it.optString("exerciseId") }
    val reps = { set: JSONObject -> set.optInt("actualReps", set.optInt("cameraRepsCompleted", 0)) }
    val scored = byExercise.map { (id, list) -> Triple(id, list, list.count { reps(it) >= it.optInt("plannedReps") }) }
    val best = scored.maxByOrNull { it.third }
    val weakest = scored.minByOrNull { it.third.toDouble() / it.second.size }
    val completedSets = request.optJSONObject("workout")?.optInt("completedSets") ?: 0
    val completedReps = request.optJSONObject("workout")?.optInt("completedReps") ?: 0
    val advice = JSONObject()
        .put("headline", "$completedSets sets and $completedReps reps done")
        .put("summary", "You completed $completedSets sets with $completedReps reps in total.")
        .put("wins", JSONArray(listOfNotNull(best?.let { "${it.second.first().optString("exerciseTitle")}: ${it.third} of ${it.second.size} sets reached the target" })))
        .put("nextSession", "Repeat the same plan and log every set.")
        .put("watchOuts", JSONArray())
        .put("confidence", 0.6)
    if (weakest != null) {
        val (id, list, hit) = weakest
        val decision = when {
            hit == list.size -> "progress"
            hit * 2 < list.size -> "reduce"
            else -> "repeat"
        }
        val weight = list.mapNotNull { set -> set.opt("weightKg").takeIf { it is Number }?.let { (it as Number).toDouble() } }.maxOrNull()
        val adjustment = JSONObject()
            .put("decision", decision)
            .put("exercise_id", id)
            .put("title", list.first().optString("exerciseTitle"))
            .put("reps", list.first().optInt("plannedReps").coerceIn(1, 100))
            .put("reason", "$hit of ${list.size} sets reached the planned reps.")
        if (weight != null) {
            adjustment.put("load_kg", weight + if (decision == "progress") 2.5 else if (decision == "reduce") -2.5 else 0.0)
        }
        advice.put("adjustment", adjustment)
            .put("attention_movement", JSONObject().put("exercise_id", id).put("title", list.first().optString("exerciseTitle")).put("evidence", "$hit of ${list.size} sets on target"))
    }
    return advice
}

private fun mealEstimate(text: String): JSONObject {
    val lower = text.lowercase()
    val items = FOODS.mapNotNull { food ->
        val word = food.words.firstOrNull { lower.contains(it) } ?: return@mapNotNull null
        val count = Regex("""(\d+)\s*\S*\s*${Regex.escape(word)}""").find(lower)?.groupValues?.get(1)?.toIntOrNull()?.coerceIn(1, 10) ?: 1
        JSONObject()
            .put("name", food.name)
            .put("serving", if (count == 1) food.serving else "$count × ${food.serving}")
            .put("caloriesKcal", food.kcal * count)
            .put("proteinGrams", food.protein * count)
            .put("carbohydratesGrams", food.carbs * count)
            .put("fatGrams", food.fat * count)
            .put("creatineGrams", 0.0)
    }
    return JSONObject()
        .put("items", JSONArray(items))
        .put("summary", if (items.isEmpty()) "No food I know is named in the text." else "Estimated ${items.size} foods from your description.")
        .put("assumptions", JSONArray(listOf("Standard servings unless a count is given.")))
        .put("confidence", if (items.isEmpty()) 0.1 else 0.6)
}

private fun weeklyReview(request: JSONObject): JSONObject {
    val week = request.optJSONObject("current_week") ?: JSONObject()
    val previous = request.optJSONObject("previous_week")
    val done = week.optInt("completed_workout_count")
    val sets = week.optInt("total_completed_sets")
    val missed = week.optInt("total_missed_sets")
    val change = previous?.let { sets - it.optInt("total_completed_sets") }
    return JSONObject()
        .put("summary", "$done workouts and $sets sets this week.")
        .put("progress_summary", "$done workouts, $sets sets and ${week.optInt("completed_reps")} reps this week" +
            (change?.let { "; ${if (it >= 0) "+" else ""}$it sets against last week." } ?: "."))
        .put("consistency_summary", "${week.optInt("completed_planned_day_count")} of ${week.optInt("planned_day_count")} planned days done.")
        .put("best_improvement", if (change != null && change > 0) "More sets than last week." else "You kept training.")
        .put("main_weakness", if (missed > 0) "$missed sets were missed." else "No missed sets.")
        .put("next_week_recommendation", if (missed > 0) "Keep the load and finish every set." else "Add one set to your main lift.")
        .put("recovery_reminder", "Sleep well and keep one rest day between hard sessions.")
        .put("motivation", "Keep going.")
        .put("reason", "Based on $done workouts and $sets sets logged this week.")
}

private fun foodWaterAdvice(request: JSONObject): JSONObject {
    val today = request.optJSONObject("today") ?: JSONObject()
    val kcal = today.optDouble("calories_kcal", 0.0).roundToInt()
    val protein = today.optDouble("protein_grams", 0.0).roundToInt()
    val water = today.optInt("water_milliliters")
    val waterLeft = (2500 - water).coerceAtLeast(0)
    val chicken = FOODS.first { it.name == "Chicken breast" }
    return JSONObject()
        .put("summary", "Today: $kcal kcal, $protein g protein and $water ml water.")
        .put("food_priorities", JSONArray(listOf(if (protein < 100) "Protein is low at $protein g; add a protein meal." else "Protein is on track.")))
        .put("hydration_priorities", JSONArray(listOf(if (waterLeft > 0) "Drink $waterLeft ml more today." else "Water is on track.")))
        .put("next_food_action", if (protein < 100) "Have ${chicken.name.lowercase()} with your next meal." else "Keep your next meal balanced.")
        .put("next_water_action", if (waterLeft > 0) "Drink a glass of water now." else "Keep sipping through the day.")
        .put("suggested_foods", JSONArray(if (protein < 100) listOf(
            JSONObject().put("name", chicken.name).put("serving", chicken.serving).put("caloriesKcal", chicken.kcal)
                .put("proteinGrams", chicken.protein).put("carbohydratesGrams", chicken.carbs).put("fatGrams", chicken.fat).put("creatineGrams", 0.0),
        ) else emptyList()))
        .put("suggested_water_milliliters", JSONArray(if (waterLeft > 0) listOf(waterLeft.coerceIn(50, 500)) else emptyList()))
}

// Brightness rows of an image (0..255 per pixel), or null when it cannot be decoded.
private fun pixels(base64: String): Array<IntArray>? {
    val image = runCatching { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) }.getOrNull() ?: return null
    return Array(image.height) { y ->
        IntArray(image.width) { x ->
            val rgb = image.getRGB(x, y)
            ((rgb shr 16 and 0xff) * 299 + (rgb shr 8 and 0xff) * 587 + (rgb and 0xff) * 114) / 1000
        }
    }
}

// Each region is a horizontal band of the photo; its score is how evenly the left and right halves match.
private fun photoCheck(images: List<String>): JSONObject {
    if (images.isEmpty()) fail(400, "invalid_request")
    val photos = images.map { pixels(it) ?: fail(415, "unsupported_media_type") }
    val regions = BODY_REGIONS.mapIndexed { index, (id, title) ->
        val score = photos.map { rows ->
            val band = rows.drop(rows.size * index / BODY_REGIONS.size).take((rows.size / BODY_REGIONS.size).coerceAtLeast(1))
            val difference = band.map { row -> (0 until row.size / 2).sumOf { abs(row[it] - row[row.size - 1 - it]) }.toDouble() / (row.size / 2).coerceAtLeast(1) }
            100 - (difference.average() * 100 / 255).roundToInt()
        }.average().roundToInt().coerceIn(0, 100)
        JSONObject().put("id", id).put("title", title).put("alignmentScore", score)
            .put("observation", if (score >= 80) "Left and right look even." else "Left and right differ.")
            .put("practiceFocus", if (score >= 80) "Keep this position." else "Work on balance between sides.")
    }
    val weakest = regions.minByOrNull { it.getInt("alignmentScore") }!!
    return JSONObject()
        .put("summary", "Checked ${photos.size} photo(s); ${weakest.getString("title").lowercase()} scored lowest.")
        .put("regions", JSONArray(regions))
        .put("practiceRoutine", JSONArray(listOf(
            JSONObject().put("title", "Mirror check").put("cue", "Stand tall and compare both sides.").put("sets", 2).put("repsOrDuration", "30 s"),
        )))
}

private fun labReport(images: List<String>): JSONObject {
    val date = Instant.now().atZone(ZoneOffset.UTC).toLocalDate().toString()
    // The stand-in reads no text: each page gives the share of dark (printed) pixels it shows.
    val results = images.mapIndexed { index, image ->
        val rows = pixels(image) ?: fail(415, "unsupported_media_type")
        val all = rows.sumOf { it.size }.coerceAtLeast(1)
        val dark = rows.sumOf { row -> row.count { it < 128 } }
        JSONObject().put("testName", "Page ${index + 1} print coverage").put("value", (dark * 1000.0 / all).roundToInt() / 10.0)
            .put("unit", "%").put("referenceRange", "0-100").put("testDateIso", date).put("confidence", 0.5)
    }
    return JSONObject().put("results", JSONArray(results)).put("warnings", JSONArray(listOf("Check each value against the paper report.")))
}

private fun speech(text: String): ByteArray {
    // An MPEG audio frame header per word of the cue, then the text itself as the frame data.
    val words = text.split(Regex("\\s+")).filter { it.isNotEmpty() }
    return words.flatMap { word -> listOf(0xFF, 0xFB, 0x90, 0x64).map(Int::toByte) + word.toByteArray().toList() }.toByteArray() +
        ByteArray(16)
}

private fun profileFromAnswers(answers: JSONObject): JSONObject {
    fun answer(key: String) = answers.optString(key).trim().lowercase()
    fun keyword(key: String, vararg options: Pair<String, List<String>>): String? =
        answer(key).let { text -> options.firstOrNull { (_, words) -> words.any(text::contains) }?.first }
    val profile = JSONObject()
    answers.optString("displayName").trim().takeIf { it.length in 2..80 }?.let { profile.put("displayName", it) }
    keyword("gender", "PREFER_NOT_TO_SAY" to listOf("prefer", "ترجیح"), "NON_BINARY" to listOf("non", "غیر"),
        "FEMALE" to listOf("female", "woman", "زن"), "MALE" to listOf("male", "man", "مرد"))?.let { profile.put("gender", it) }
    for ((key, range) in listOf("heightCm" to 80.0..250.0, "weightKg" to 20.0..400.0, "bodyFatPercentage" to 2.0..70.0, "targetWeightKg" to 20.0..400.0)) {
        firstNumber(answer(key))?.takeIf { it in range }?.let { profile.put(key, it) }
    }
    for ((key, range) in listOf("ageYears" to 13..100, "sessionDurationMinutes" to 10..240)) {
        firstNumber(answer(key))?.toInt()?.takeIf { it in range }?.let { profile.put(key, it) }
    }
    val goals = arrayOf(
        "MUSCLE_GAIN" to listOf("muscle", "عضل", "حجم"), "WEIGHT_GAIN" to listOf("weight gain", "افزایش وزن"),
        "STRENGTH" to listOf("strength", "قدرت"), "WEIGHT_LOSS" to listOf("weight loss", "lose", "کاهش وزن"),
        "MOBILITY" to listOf("mobility", "تحرک"), "FITNESS" to listOf("fitness", "cardio", "آمادگی"),
    )
    keyword("goal", *goals)?.let { profile.put("goal", it) }
    keyword("secondaryGoal", *goals)?.let { profile.put("secondaryGoal", it) }
    keyword("experience", "BEGINNER" to listOf("beginner", "تازه", "مبتدی"), "INTERMEDIATE" to listOf("intermediate", "متوسط"),
        "ADVANCED" to listOf("advanced", "پیشرفته"), "PRO" to listOf("pro", "حرفه"))?.let { profile.put("experience", it) }
    keyword("currentTrainingStatus", "RETURNING_AFTER_BREAK" to listOf("break", "return", "وقفه"),
        "STARTING" to listOf("start", "begin", "شروع"), "TRAINING_REGULARLY" to listOf("regular", "مدتی"))?.let { profile.put("currentTrainingStatus", it) }
    profile.put("trainingDays", JSONArray(WEEK_DAYS.filter { answer("trainingDays").contains(it) }))
    val equipment = mapOf(
        "GYM" to listOf("gym", "باشگاه"), "DUMBBELLS" to listOf("dumbbell", "دمبل"), "BARBELL" to listOf("barbell", "هالتر"),
        "KETTLEBELL" to listOf("kettlebell"), "RESISTANCE_BAND" to listOf("band", "کش"), "PULL_UP_BAR" to listOf("pull"),
    ).filterValues { words -> words.any(answer("equipment")::contains) }.keys
    profile.put("equipment", JSONArray(equipment.toList())).put("customEquipment", JSONArray())
    profile.put("structuredLimitations", JSONArray(listOf("pain", "injury").filter(answer("structuredLimitations")::contains)))
    answers.optString("optionalLimitations").trim().takeIf { it.isNotEmpty() && it.length <= 240 && it.lowercase() !in setOf("none", "no", "ندارم") }
        ?.let { profile.put("optionalLimitations", it) }
    val required = listOf("displayName", "gender", "ageYears", "heightCm", "weightKg", "goal", "experience", "currentTrainingStatus", "sessionDurationMinutes")
    val missing = required.filterNot(profile::has) + listOfNotNull("trainingDays".takeIf { profile.getJSONArray("trainingDays").length() == 0 })
    return JSONObject()
        .put("complete", missing.isEmpty())
        .put("message", if (missing.isEmpty()) "Your profile is ready; please review and confirm it." else "Please tell me your ${missing.first()} again.")
        .put("profile", profile)
}

private fun exerciseJson(id: String, sets: Int, reps: Int) =
    JSONObject().put("exerciseId", id).put("sets", sets).put("reps", reps).put("repTargets", JSONArray(List(sets) { reps }))

private fun repsFor(goal: String): Int = when (goal) {
    "strength" -> 5
    "weight_loss", "fitness" -> 15
    else -> 10
}

// The days of the profile, with the exercises of the current routine first and then those the equipment allows.
private fun workoutPlan(request: JSONObject): JSONObject {
    val profile = request.optJSONObject("profile") ?: fail(400, "invalid_request")
    val days = strings(profile.optJSONArray("trainingDays")).sortedBy(WEEK_DAYS::indexOf).ifEmpty { listOf("monday", "wednesday", "friday") }
    val equipment = strings(profile.optJSONArray("equipment")).map { it.lowercase() }
    val routine = request.optJSONObject("currentRoutine")?.optJSONArray("days") ?: JSONArray()
    val current = (0 until routine.length()).flatMap { index ->
        val exercises = routine.getJSONObject(index).optJSONArray("exercises") ?: JSONArray()
        (0 until exercises.length()).map { exercises.getJSONObject(it).optString("exerciseId") }
    }
    val pool = (current + KNOWN_EXERCISES.filter { (_, needs) -> needs == null || needs in equipment || "gym" in equipment }.map { it.first })
        .filter { it.matches(Regex("[a-z][a-z0-9_]{2,63}")) }.distinct()
    val goal = profile.optString("goal")
    val sets = if (profile.optString("experience") == "beginner") 2 else 3
    val perDay = ((profile.optInt("sessionDurationMinutes", 45)) / 12).coerceIn(2, 6)
    val planDays = days.mapIndexed { dayIndex, day ->
        val exercises = List(perDay.coerceAtMost(pool.size)) { pool[(dayIndex * perDay + it) % pool.size] }.distinct()
        JSONObject().put("dayId", day).put("focus", "Full body ${dayIndex + 1}").put("exercises", JSONArray(exercises.map { exerciseJson(it, sets, repsFor(goal)) }))
    }
    return JSONObject()
        .put("headline", "${days.size}-day plan for ${goal.replace('_', ' ')}")
        .put("rationale", JSONArray(listOf("One session on each of your ${days.size} training days.", "$sets sets of ${repsFor(goal)} reps suit your goal.")))
        .put("coverage", JSONArray((request.optJSONArray("muscleCoverage") ?: JSONArray()).let { coverage ->
            (0 until coverage.length()).map(coverage::getJSONObject).filter { it.optString("status") == "undertrained" }.take(3).map {
                JSONObject().put("muscle", it.optString("muscle")).put("action", "increase").put("reason", "No sets this week.")
            }
        }))
        .put("days", JSONArray(planDays))
}

// Names in «…» or "…" in the message are looked up in the app's catalogue; one it lacks stays a named
// exercise with alternatives. Asking for an alternative replaces that name in the draft plan.
private fun workoutPlannerChat(request: JSONObject): JSONObject {
    val catalogArray = request.optJSONArray("appExerciseCatalog") ?: JSONArray()
    val catalog = (0 until catalogArray.length()).map(catalogArray::getJSONObject)
    fun lookup(name: String) = catalog.firstOrNull { entry ->
        val key = name.trim().lowercase()
        entry.optString("id") == key.replace(' ', '_') || entry.optString("title").lowercase() == key ||
            strings(entry.optJSONArray("aliases")).any { it.lowercase() == key }
    }
    fun alternatives(name: String) = catalog.filter { entry ->
        name.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length >= 3 }.any { word -> entry.optString("id").split('_').contains(word) }
    }.map { it.optString("id") }.take(4)
    val message = request.optString("message")
    val named = Regex("""«([^»]{2,80})»|"([^"]{2,80})"""").findAll(message).map { it.groupValues[1].ifEmpty { it.groupValues[2] } }.toList()
    val draft = request.optJSONObject("draftPlan")
    val wantsAlternative = draft != null && named.isNotEmpty() && (message.contains("جایگزین") || message.lowercase().contains("alternative"))
    val profile = request.optJSONObject("profile") ?: JSONObject()
    val unresolved = JSONArray()
    val plan = if (wantsAlternative) {
        val name = named.first()
        val days = draft!!.getJSONArray("days")
        for (dayIndex in 0 until days.length()) {
            val exercises = days.getJSONObject(dayIndex).getJSONArray("exercises")
            for (index in 0 until exercises.length()) {
                val exercise = exercises.getJSONObject(index)
                if (exercise.optString("exerciseName") != name) continue
                val replacement = alternatives(name).firstOrNull()?.let { id -> catalog.first { it.optString("id") == id } } ?: catalog.first()
                exercise.put("exerciseId", replacement.optString("id")).put("exerciseName", replacement.optString("title"))
            }
        }
        draft
    } else {
        val base = workoutPlan(JSONObject().put("profile", profile).put("currentRoutine", request.optJSONObject("currentRoutine") ?: JSONObject()))
        val days = base.getJSONArray("days")
        for (dayIndex in 0 until days.length()) {
            val exercises = days.getJSONObject(dayIndex).getJSONArray("exercises")
            for (index in 0 until exercises.length()) {
                val exercise = exercises.getJSONObject(index)
                val entry = catalog.firstOrNull { it.optString("id") == exercise.optString("exerciseId") }
                exercise.put("exerciseName", entry?.optString("title") ?: exercise.optString("exerciseId"))
            }
        }
        val first = days.getJSONObject(0)
        named.forEach { name ->
            val entry = lookup(name)
            val exercises = first.getJSONArray("exercises")
            if (entry != null) {
                exercises.put(exerciseJson(entry.optString("id"), 3, 10).put("exerciseName", entry.optString("title")))
            } else {
                unresolved.put(JSONObject().put("dayId", first.optString("dayId")).put("name", name).put("exerciseIndex", exercises.length())
                    .put("alternativeExerciseIds", JSONArray(alternatives(name))))
                exercises.put(exerciseJson("", 3, 10).put("exerciseId", JSONObject.NULL).put("exerciseName", name))
            }
        }
        base
    }
    val text = if (unresolved.length() > 0) {
        "Here is your plan. The app has no exercise named ${named.filter { lookup(it) == null }.joinToString()}; add it as your own or ask for an alternative."
    } else "Here is your plan."
    return JSONObject().put("phase", "plan").put("message", text).put("plan", plan).put("unresolvedExercises", unresolved)
}

// Seven days from Saturday with the day's kcal split over the slots: from the targets, else from the profile's weight.
private fun weeklyFoodPlan(profile: JSONObject?, targets: JSONObject?): JSONObject {
    val weight = profile?.optDouble("weightKg", 70.0)?.takeIf { it.isFinite() } ?: 70.0
    val goal = profile?.optString("goal").orEmpty()
    val kcal = targets?.optDouble("caloriesKcal", Double.NaN)?.takeIf { it.isFinite() }?.roundToInt()
        ?: (weight * when (goal) {
            "weight_loss" -> 26
            "muscle_gain", "weight_gain" -> 36
            else -> 31
        }).roundToInt()
    val protein = targets?.optDouble("proteinGrams", Double.NaN)?.takeIf { it.isFinite() } ?: (weight * 1.6)
    val days = WEEK_DAYS.mapIndexed { dayIndex, day ->
        JSONObject().put("dayId", day).put("meals", JSONArray(SLOT_SHARES.map { (slot, share) ->
            val options = PLAN_MEALS.getValue(slot)
            JSONObject().put("slot", slot).put("name", options[dayIndex % options.size])
                .put("portion", "about ${(kcal * share).roundToInt()} kcal")
                .put("notes", "${(protein * share).roundToInt()} g protein")
        }))
    }
    return JSONObject()
        .put("headline", "7-day plan, about $kcal kcal a day")
        .put("rationale", JSONArray(listOf("About $kcal kcal and ${protein.roundToInt()} g protein a day.")))
        .put("days", JSONArray(days))
        .put("dailyKcal", kcal)
}

// A question gets an answer from the snapshot it came with; a request for a meal plan also gets a
// proposal of today's meals, kept until the app confirms it.
private fun assistantReply(
    message: String,
    snapshot: JSONObject?,
    me: StubAccount,
    proposals: MutableMap<String, Pair<String, JSONObject>>,
): JSONObject {
    val lower = message.lowercase()
    val profile = snapshot?.optJSONObject("profile")
    val reply = JSONObject()
    val wantsMeals = listOf("meal plan", "meals", "برنامه غذایی", "وعده").any(lower::contains)
    if (wantsMeals) {
        val plan = weeklyFoodPlan(profile, null)
        val kcal = plan.getInt("dailyKcal")
        val id = newId()
        val meals = SLOT_SHARES.mapIndexed { index, (slot, share) ->
            JSONObject().put("id", "meal_${index + 1}").put("slot", slot).put("name", PLAN_MEALS.getValue(slot).first())
                .put("portion", "1 plate").put("caloriesKcal", (kcal * share).roundToInt()).put("notes", "")
        }
        val proposal = JSONObject().put("proposalId", id).put("kind", "edit_meal_plan").put("title", "Today's meals")
            .put("summary", "${meals.size} meals, about $kcal kcal in total.").put("plannedMeals", JSONArray(meals))
        proposals[id] = me.id to proposal
        reply.put("summary", "I made today's meals, about $kcal kcal. Confirm to save them.")
            .put("proposals", JSONArray(listOf(JSONObject(proposal.toString()))))
    } else {
        val foods = FOODS.filter { food -> food.words.any(lower::contains) }
        val summary = if (foods.isNotEmpty()) {
            foods.joinToString(" ") { "${it.name} (${it.serving}) has ${it.kcal} kcal and ${it.protein} g protein." }
        } else {
            "You asked: \"${message.take(200)}\". " + (snapshot?.optJSONArray("todayPlans")?.length()?.let { "You have $it plans today." } ?: "Tell me more about your goal.")
        }
        reply.put("summary", summary)
    }
    return reply.put("next_actions", JSONArray()).put("confidence", 0.5)
}
