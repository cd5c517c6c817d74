/*
 * Turns a fitness profile into a seven-day meal plan, and runs a multi-turn planner chat, through
 * OpenAiDirectHttpClient. For a one-shot plan, generate serializes the profile with
 * toFoodPlanRequest, posts it, pulls out the output text and parses it strictly in parseResponse
 * into a WeeklyFoodPlan, so any malformed part throws AiFoodPlanClientException. For chat,
 * toChatJson packs the message, recent history, profile, saved or draft plan and context objects.
 * parseChatResponse then reads the reply leniently and falls back to a question-phase answer
 * instead of throwing. Both paths share the supplement parser and the day-label helper, and both
 * check isConfigured before sending anything.
 */
package com.torvalia.app.data

import android.content.Context

import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.WeeklyFoodPlan

import java.util.Locale
import java.util.UUID

import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONObject
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.SupplementFrequency
import com.torvalia.app.model.SupplementTiming
import org.json.JSONArray

/**
 * The only state is the HTTP client, so generate and chat can be called in any order, and each
 * call builds its request from scratch.
 */
class AiFoodPlanClient(context: Context) {
    /**
     * Built from the passed Context; isConfigured forwards to this client, so whether requests may
     * be sent is decided there.
     */
    private val openAi = OpenAiDirectHttpClient(context)

    fun isConfigured(): Boolean = openAi.isConfigured()

    /**
     * Sends one user message whose text is the stringified profile request, with a 2,400
     * output-token cap and low reasoning effort, and expects the reply text itself to be a JSON
     * object with a days array.
     */
    suspend fun generate(profile: FitnessProfile): AiFoodPlanResponse {
        if (!isConfigured()) {
            throw AiFoodPlanClientException("برای ساخت برنامه غذایی هوشمند وارد حساب WellO شوید.")
        }
        // Catch order matters. Cancellation is rethrown first so coroutine cancellation is not
        // turned into an error message. This client's own exceptions, including parse errors from
        // parseResponse, keep their text, and transport errors keep their message when present.
        // Anything else, such as a JSONException from non-JSON output, becomes a generic
        // connection message.
        return try {
            val body = JSONObject()
                .put("assistantContract", "food_weekly_plan")
                .put("max_output_tokens", 2_400)
                .put("reasoning", JSONObject().put("effort", "low"))
                .put(
                    "input",
                    org.json.JSONArray().put(
                        JSONObject()
                            .put("role", "user")
                            .put(
                                "content",
                                org.json.JSONArray().put(
                                    JSONObject()
                                        .put("type", "input_text")
                                        .put("text", profile.toFoodPlanRequest().toString())
                                )
                            )
                    )
                )
            val json = openAi.postResponses(body)
            // A null from extractOutputText gets its own message rather than falling through to
            // the generic one.
            val text = json.extractOutputText()
                ?: throw AiFoodPlanClientException("پاسخ برنامه غذایی خوانده نشد.")
            AiFoodPlanResponse(parseResponse(text))
        } catch (error: CancellationException) {
            throw error
        } catch (error: AiFoodPlanClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiFoodPlanClientException(error.message ?: "برنامه غذایی هوشمند موقتاً در دسترس نیست.")
        } catch (_: Throwable) {
            throw AiFoodPlanClientException("برنامه غذایی ساخته نشد. اتصال سرویس را بررسی کنید و دوباره تلاش کنید.")
        }
    }

    /**
     * Unlike generate, a reply that cannot be parsed is not an error: runCatching swaps it for
     * fallbackFoodPlannerChatResponse. Only configuration, request-building and transport failures
     * reach the caller as AiFoodPlanClientException.
     */
    suspend fun chat(request: AiFoodPlannerChatRequest): AiFoodPlannerChatResponse {
        if (!isConfigured()) {
            throw AiFoodPlanClientException("برای استفاده از برنامه‌ریز هوشمند وارد حساب WellO شوید.")
        }
        return try {
            // toChatJson runs inside the try, so a JSONException while re-parsing the context
            // objects ends in the generic catch-all message.
            val body = request.toChatJson()
            val response = openAi.postFoodPlannerChat(body)
            runCatching { parseChatResponse(response) }
                .getOrElse { fallbackFoodPlannerChatResponse() }
        } catch (error: CancellationException) {
            throw error
        } catch (error: AiFoodPlanClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiFoodPlanClientException(error.message ?: "پاسخ گفت‌وگوی برنامه غذایی آماده نشد.")
        } catch (_: Throwable) {
            throw AiFoodPlanClientException("پاسخ گفت‌وگوی برنامه غذایی آماده نشد؛ اتصال سرویس را بررسی کنید.")
        }
    }

    /**
     * Every meal needs a known slot and a non-blank name and portion, and the days array must hold
     * exactly seven entries, else the whole plan is rejected. Unlike parseChatPlan, day order and
     * meal count are not checked, so a day with an empty meals array is accepted.
     */
    private fun parseResponse(raw: String): WeeklyFoodPlan {
        val root = JSONObject(raw)
        val daysArray = root.optJSONArray("days")
            ?: throw AiFoodPlanClientException("روزهای برنامه غذایی ناقص است.")
        if (daysArray.length() != 7) {
            throw AiFoodPlanClientException("برنامه غذایی باید هفت روز داشته باشد.")
        }
        val days = buildList {
            for (index in 0 until daysArray.length()) {
                val day = daysArray.getJSONObject(index)
                // Locale.ROOT keeps lowercasing independent of the device locale. An unrecognized
                // id is kept as written, and dayLabel then echoes it back as the label.
                val dayId = day.optString("dayId").trim().lowercase(Locale.ROOT)
                val label = day.optString("label").trim().ifBlank { dayLabel(dayId) }
                val mealsArray = day.optJSONArray("meals")
                    ?: throw AiFoodPlanClientException("وعده‌های برنامه ناقص است.")
                val meals = buildList {
                    for (mealIndex in 0 until mealsArray.length()) {
                        val meal = mealsArray.getJSONObject(mealIndex)
                        val slot = MealTimeSlot.fromStableId(meal.optString("slot"))
                            ?: throw AiFoodPlanClientException("زمان یکی از وعده‌ها معتبر نیست.")
                        val name = meal.optString("name").trim()
                        val portion = meal.optString("portion").trim()
                        if (name.isBlank() || portion.isBlank()) {
                            throw AiFoodPlanClientException("یکی از وعده‌های برنامه خالی است.")
                        }
                        add(
                            PlannedMeal(
                                id = UUID.randomUUID().toString(),
                                slot = slot,
                                name = name,
                                portion = portion,
                                notes = meal.optString("notes").trim()
                            )
                        )
                    }
                }
                add(FoodPlanDay(dayId = dayId, label = label, meals = meals))
            }
        }
        // Optional fields get fallbacks, and the first rationale entry doubles as the description.
        // A supplement is kept only if it passes parsePlannerSupplements and its timing and
        // frequency also map to enum values in the conversion.
        return WeeklyFoodPlan(
            id = "ai_${UUID.randomUUID()}",
            title = root.optString("headline").trim().ifBlank { "برنامه غذایی هفتگی شخصی" },
            description = root.optJSONArray("rationale")?.optString(0)?.trim().orEmpty()
                .ifBlank { "پیش‌نویس عمومی بر اساس اطلاعات پروفایل شما." },
            source = FoodPlanSource.AI,
            days = days,
            supplements = parsePlannerSupplements(root.optJSONArray("supplements"))
                .mapNotNull { it.toPlannedSupplementOrNull() },
            rationale = root.optJSONArray("rationale").boundedStrings(5),
            warnings = root.optJSONArray("warnings").boundedStrings(5),
            disclaimer = root.optString("disclaimer").trim()
                .ifBlank { "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست." }
        )
    }

    /**
     * Absent optional values are written as JSONObject.NULL rather than Kotlin null, because
     * org.json's put removes the key for a null value; this keeps every field present. Enums go
     * out as lowercased names or stable ids. Equipment is the lowercased enum names followed by
     * the free-text customEquipment entries.
     */
    internal fun FitnessProfile.toFoodPlanRequest(): JSONObject {
        val profile = JSONObject()
            .put("displayName", displayName ?: JSONObject.NULL)
            .put("gender", gender?.name?.lowercase() ?: JSONObject.NULL)
            .put("heightCm", heightCm ?: JSONObject.NULL)
            .put("weightKg", weightKg ?: JSONObject.NULL)
            .put("ageYears", ageYears ?: JSONObject.NULL)
            .put("bodyFatPercentage", bodyFatPercentage ?: JSONObject.NULL)
            .put("sessionDurationMinutes", sessionDurationMinutes ?: JSONObject.NULL)
            .put("goal", goal.name.lowercase())
            .put("currentTrainingStatus", currentTrainingStatus?.stableId ?: JSONObject.NULL)
            .put("secondaryGoal", secondaryGoal?.name?.lowercase() ?: JSONObject.NULL)
            .put("experience", experience.name.lowercase())
            .put("trainingDays", JSONArray(trainingDays.map { day -> day.stableId }))
            .put("equipment", JSONArray(equipment.map { item -> item.name.lowercase() } + customEquipment))
            .put("targetWeightKg", targetWeightKg ?: JSONObject.NULL)
            .put("structuredLimitations", JSONArray(structuredLimitations.map { value -> value.stableId }))
            .put("optionalLimitations", optionalLimitations ?: JSONObject.NULL)
        // The profile is wrapped with schemaVersion 1 and a fixed instruction string; toChatJson
        // reuses only the inner profile object.
        return JSONObject()
            .put("schemaVersion", 1)
            .put("profile", profile)
            .put("request", "یک برنامه عمومی هفت‌روزه با وعده‌های قابل جایگزینی بساز؛ مقدارها نسخه پزشکی یا رژیم درمانی نباشند.")
    }

    /**
     * The message is trimmed and capped at 1,200 characters. History keeps only the last 12 turns,
     * each text capped at 1,200 but not trimmed, so a 20-turn history sends turns 9 through 20.
     */
    internal fun AiFoodPlannerChatRequest.toChatJson(): JSONObject = JSONObject()
        .put("schemaVersion", 1)
        .put("message", message.trim().take(1200))
        .put(
            "history",
            JSONArray().apply {
                history.takeLast(12).forEach { turn ->
                    put(JSONObject().put("role", turn.role).put("text", turn.text.take(1200)))
                }
            }
        )
        .put("profile", profile.toFoodPlanRequest().getJSONObject("profile"))
        .put("currentPlan", currentPlan?.toFoodPlannerJson() ?: JSONObject.NULL)
        .put("foodToday", JSONObject(foodToday.toString()))
        .put("nutritionTargets", nutritionTargets?.let { JSONObject(it.toString()) } ?: JSONObject.NULL)
        .put("planningContext", JSONObject(planningContext.toString()))
        .put("currentDateContext", currentDateContext?.toJson() ?: JSONObject.NULL)
        .put("draftPlan", draftPlan?.toJson() ?: JSONObject.NULL)

    /**
     * Converts a stored plan into the planner's own reply shape, so the model sees the current
     * plan in the format it answers with. An empty rationale list is replaced by a one-item list
     * holding the description.
     */
    private fun WeeklyFoodPlan.toFoodPlannerJson(): JSONObject = JSONObject()
        .put("headline", title)
        .put("rationale", JSONArray(rationale.ifEmpty { listOf(description) }))
        .put("supplements", JSONArray().apply {
            supplements.forEach { supplement ->
                put(
                    JSONObject()
                        .put("name", supplement.name)
                        .put("category", "ثبت‌شده")
                        .put("amount", supplement.amount)
                        .put("unit", supplement.unit)
                        .put("timing", supplement.timing.stableId)
                        .put("timeOfDay", supplement.timeOfDay)
                        .put("frequency", supplement.frequency.stableId)
                        .put("notes", supplement.notes)
                )
            }
        })
        .put("days", JSONArray().apply {
            days.forEach { day ->
                put(
                    JSONObject()
                        .put("dayId", day.dayId)
                        .put("label", day.label)
                        .put("meals", JSONArray().apply {
                            day.meals.forEach { meal ->
                                put(
                                    JSONObject()
                                        .put("slot", meal.slot.stableId)
                                        .put("name", meal.name)
                                        .put("portion", meal.portion)
                                        .put("notes", meal.notes)
                                )
                            }
                        })
                )
            }
        })

    /**
     * Draft plan fields are already plain strings, so they are written back unchanged, in the same
     * shape as toFoodPlannerJson.
     */
    private fun AiFoodPlannerChatPlan.toJson(): JSONObject = JSONObject()
        .put("headline", headline)
        .put("rationale", JSONArray(rationale))
        .put("supplements", JSONArray().apply {
            supplements.forEach { supplement ->
                put(
                    JSONObject()
                        .put("name", supplement.name)
                        .put("category", supplement.category)
                        .put("amount", supplement.amount)
                        .put("unit", supplement.unit)
                        .put("timing", supplement.timing)
                        .put("timeOfDay", supplement.timeOfDay)
                        .put("frequency", supplement.frequency)
                        .put("notes", supplement.notes)
                )
            }
        })
        .put("days", JSONArray().apply {
            days.forEach { day ->
                put(
                    JSONObject()
                        .put("dayId", day.dayId)
                        .put("label", day.label)
                        .put("meals", JSONArray().apply {
                            day.meals.forEach { meal ->
                                put(
                                    JSONObject()
                                        .put("slot", meal.slot)
                                        .put("name", meal.name)
                                        .put("portion", meal.portion)
                                        .put("notes", meal.notes)
                                )
                            }
                        })
                )
            }
        })

    /**
     * Phase plan or confirmation stands only if the reply carries a plan that passes
     * parseChatPlan. For example, phase "plan" with a six-day plan becomes phase questions with
     * plan null, and if the reply has no questions the default question is supplied.
     */
    internal fun parseChatResponse(response: JSONObject): AiFoodPlannerChatResponse {
        // Any exception from unwrapping or reading the body propagates to chat's runCatching,
        // which returns the fallback response instead.
        val body = response.unwrapAiResponseObject()
        // فاز ناشناخته، یا فازی بدون برنامه معتبر، به حالت پرسش برمی‌گردد.
        val phase = body.optString("phase", "questions").trim().lowercase()
            .takeIf { value -> value in setOf("questions", "plan", "confirmation") }
            ?: "questions"
        // The first non-blank of message, summary or answer is used and cut to 1,200 characters
        // rather than rejected, so a long message still shows.
        val message = body.foodAiTextForDisplay(arrayOf("message", "summary", "answer"), 1200)
            ?: FOOD_PLANNER_EMPTY_MESSAGE
        // At most the first three entries are read, and any longer than 220 characters is dropped,
        // not cut.
        val replyQuestions = body.foodOptionalTextArray("questions", 3, 220)
        val planJson = body.optJSONObject("plan")
        // A plan that fails validation becomes null here instead of failing the whole reply.
        val parsedPlan = planJson?.let { runCatching { parseChatPlan(it) }.getOrNull() }
        val effectivePhase = if (phase == "questions" || parsedPlan == null) "questions" else phase
        return AiFoodPlannerChatResponse(
            phase = effectivePhase,
            message = message,
            questions = if (effectivePhase == "questions" && replyQuestions.isEmpty()) {
                listOf(FOOD_PLANNER_DEFAULT_QUESTION)
            } else {
                replyQuestions
            },
            plan = if (effectivePhase == "questions") null else parsedPlan,
            disclaimer = body.optString("disclaimer").trim().ifBlank {
                "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست."
            }
        )
    }

    /**
     * Returned by chat when parseChatResponse throws. Its fields equal what parseChatResponse
     * yields for a body with no phase, text, questions or plan.
     */
    internal fun fallbackFoodPlannerChatResponse(): AiFoodPlannerChatResponse = AiFoodPlannerChatResponse(
        phase = "questions",
        message = FOOD_PLANNER_EMPTY_MESSAGE,
        questions = listOf(FOOD_PLANNER_DEFAULT_QUESTION),
        plan = null,
        disclaimer = "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست."
    )

    /**
     * Stricter than parseResponse: the seven days must appear in exactly the order saturday
     * through friday, and each day must have 3 to 8 meals inclusive. Any breach throws, which
     * parseChatResponse turns into a null plan.
     */
    private fun parseChatPlan(planJson: JSONObject): AiFoodPlannerChatPlan {
        val requiredDayIds = listOf("saturday", "sunday", "monday", "tuesday", "wednesday", "thursday", "friday")
        val daysJson = planJson.optJSONArray("days") ?: throw AiFoodPlanClientException("روزهای برنامه غذایی ناقص است.")
        if (daysJson.length() != requiredDayIds.size) throw AiFoodPlanClientException("برنامه غذایی باید هفت روز داشته باشد.")
        // Days are checked by position, so a plan listing sunday first fails at index 0 even if
        // all seven days are present.
        val days = List(requiredDayIds.size) { index ->
            val day = daysJson.optJSONObject(index) ?: throw AiFoodPlanClientException("روز برنامه غذایی معتبر نیست.")
            val dayId = day.optString("dayId").trim().lowercase()
            if (dayId != requiredDayIds[index]) throw AiFoodPlanClientException("ترتیب روزهای برنامه غذایی معتبر نیست.")
            val meals = day.optJSONArray("meals") ?: throw AiFoodPlanClientException("وعده‌های برنامه ناقص است.")
            val mealCount = meals.length()
            if (mealCount !in 3..8) throw AiFoodPlanClientException("تعداد وعده‌های برنامه معتبر نیست.")
            val parsedMeals = List(mealCount) { mealIndex ->
                val meal = meals.optJSONObject(mealIndex) ?: throw AiFoodPlanClientException("وعده برنامه معتبر نیست.")
                val slot = MealTimeSlot.fromStableId(meal.optString("slot")) ?: throw AiFoodPlanClientException("زمان یکی از وعده‌ها معتبر نیست.")
                val name = meal.optString("name").trim()
                val portion = meal.optString("portion").trim()
                if (name.isBlank() || portion.isBlank()) throw AiFoodPlanClientException("یکی از وعده‌های برنامه خالی است.")
                // The slot is stored as the stableId of the parsed slot, not as the raw input
                // string.
                AiFoodPlannerChatMeal(slot.stableId, name, portion, meal.optString("notes").trim())
            }
            AiFoodPlannerChatDay(dayId, day.optString("label").trim().ifBlank { dayLabel(dayId) }, parsedMeals)
        }
        return AiFoodPlannerChatPlan(
            headline = planJson.foodAiText(arrayOf("headline", "summary"), maximum = 160) ?: "پیش‌نویس برنامه غذایی",
            rationale = planJson.foodOptionalTextArray("rationale", 5, 240).ifEmpty {
                listOf("برنامه بر اساس اطلاعات ثبت‌شده آماده شده است.")
            },
            days = days,
            supplements = parsePlannerSupplements(planJson.optJSONArray("supplements"))
        )
    }

    /**
     * Only the first 12 array positions are examined, and a null array gives an empty list.
     * Invalid or non-object entries are dropped, not replaced, so the result can hold fewer than
     * 12 even when more valid items follow.
     */
    internal fun parsePlannerSupplements(json: JSONArray?): List<AiFoodPlannerChatSupplement> {
        val count = json?.length()?.coerceAtMost(12) ?: 0
        return List(count) { index -> json?.optJSONObject(index) }
            .filterNotNull()
            .mapNotNull { item ->
                val name = item.optString("name").trim()
                val category = item.optString("category").trim().ifBlank { "مکمل" }
                val timing = item.optString("timing").trim().lowercase()
                val frequency = item.optString("frequency").trim().lowercase()
                val timeOfDay = item.optString("timeOfDay").trim()
                // A missing or non-numeric amount reads as NaN and fails the isFinite check; zero
                // and negative amounts are rejected too.
                val amount = item.optDouble("amount", Double.NaN)
                val unit = item.optString("unit").trim()
                // timeOfDay must be 24-hour HH:mm with two-digit hours: "07:30" and "23:59" pass,
                // while "7:30" and "24:00" do not.
                if (
                    name.isBlank() || category.isBlank() || !amount.isFinite() || amount <= 0.0 ||
                    unit.isBlank() || timing !in setOf("after_waking", "before_exercise", "after_exercise", "before_sleep", "anytime") ||
                    frequency !in setOf("daily", "training_days", "weekly", "as_needed") || !timeOfDay.matches(Regex("^(?:[01]\\d|2[0-3]):[0-5]\\d$"))
                ) null
                else AiFoodPlannerChatSupplement(
                    name = name,
                    category = category,
                    amount = amount,
                    unit = unit,
                    timing = timing,
                    timeOfDay = timeOfDay,
                    frequency = frequency,
                    notes = item.optString("notes").trim()
                )
            }
    }

    /**
     * The bare return null exits the whole function because runCatching is inline. Unknown stable
     * ids and any exception from building PlannedSupplement both yield null. Category and notes
     * are merged into one notes text: with empty notes only the category part remains, otherwise
     * the two are joined by " · ", and the result is capped at 1,000 characters.
     */
    internal fun AiFoodPlannerChatSupplement.toPlannedSupplementOrNull(): PlannedSupplement? = runCatching {
        val frequencyValue = SupplementFrequency.fromStableId(frequency) ?: return null
        val timingValue = SupplementTiming.fromStableId(timing) ?: return null
        PlannedSupplement(
            name = name,
            amount = amount,
            unit = unit,
            timeOfDay = timeOfDay,
            frequency = frequencyValue,
            timing = timingValue,
            notes = listOf("دسته: ${category.take(60)}", notes.take(900)).filter(String::isNotBlank).joinToString(" · ").take(1000)
        )
    }.getOrNull()

    /**
     * Reads at most the first maximum entries, trims each, and drops blank ones and any over 240
     * characters; a null array gives an empty list.
     */
    internal fun JSONArray?.boundedStrings(maximum: Int): List<String> = buildList {
        val count = minOf(this@boundedStrings?.length() ?: 0, maximum)
        for (index in 0 until count) {
            val value = this@boundedStrings?.optString(index, "")?.trim() ?: continue
            if (value.isNotBlank() && value.length <= 240) add(value)
        }
    }

    /**
     * Returns the first key whose trimmed value is non-blank and within maximum; an over-long
     * value is skipped in favor of later keys.
     */
    private fun JSONObject.foodAiText(keys: Array<String>, maximum: Int): String? =
        keys.asSequence()
            .map { optString(it, "").trim() }
            .firstOrNull { it.isNotBlank() && it.length <= maximum }

    /**
     * Unlike foodAiText, the first non-blank value wins regardless of length, is then truncated to
     * maximum and trimmed again, so later keys are never tried because of length.
     */
    private fun JSONObject.foodAiTextForDisplay(keys: Array<String>, maximum: Int): String? =
        keys.asSequence()
            .map { optString(it, "").trim() }
            .firstOrNull { it.isNotBlank() }
            ?.take(maximum)
            ?.trim()
            ?.takeIf(String::isNotBlank)

    /**
     * The cap is applied before filtering, so dropped items are not replaced. With maximum 3,
     * itemMaximum 220 and entries [a 300-character text, "a", "b", "c"], only "a" and "b" come
     * back.
     */
    private fun JSONObject.foodOptionalTextArray(key: String, maximum: Int, itemMaximum: Int): List<String> {
        val values = optJSONArray(key) ?: return emptyList()
        return List(values.length().coerceAtMost(maximum)) { index -> values.optString(index, "").trim() }
            .filter { it.isNotBlank() && it.length <= itemMaximum }
    }

    /**
     * Maps the seven lowercase English day ids to display labels; any other id, including a blank
     * one, is returned unchanged.
     */
    internal fun dayLabel(dayId: String): String = when (dayId) {
        "saturday" -> "شنبه"
        "sunday" -> "یکشنبه"
        "monday" -> "دوشنبه"
        "tuesday" -> "سه‌شنبه"
        "wednesday" -> "چهارشنبه"
        "thursday" -> "پنجشنبه"
        "friday" -> "جمعه"
        else -> dayId
    }
}

/**
 * Supplied as the only question whenever a questions-phase reply carries none, and in the fallback
 * response.
 */
private const val FOOD_PLANNER_DEFAULT_QUESTION = "برنامه فعلی را تغییر بدهم یا برای هفت روز آینده برنامه تازه بسازم؟"

/**
 * Shown when the reply has no usable message text, and in the fallback response.
 */
private const val FOOD_PLANNER_EMPTY_MESSAGE = "پاسخ کوتاه برنامه‌ریز دریافت نشد؛ یک هدف یا تغییر مشخص برای برنامه غذایی بنویسید."
