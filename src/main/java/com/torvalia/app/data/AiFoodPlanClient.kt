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

import org.json.JSONObject

class AiFoodPlanClient(context: Context) {
    private val openAi = OpenAiDirectHttpClient(context)

    fun isConfigured(): Boolean = openAi.isConfigured()

    suspend fun generate(profile: FitnessProfile): AiFoodPlanResponse {
        // Checked before the request is built, so an unconfigured client sends nothing.
        if (!isConfigured()) {
            throw AiFoodPlanClientException("برای ساخت برنامه غذایی هوشمند وارد حساب WellO شوید.")
        }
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
            val text = json.extractOutputText()
                ?: throw AiFoodPlanClientException("پاسخ برنامه غذایی خوانده نشد.")
            AiFoodPlanResponse(parseResponse(text))
        } catch (error: AiFoodPlanClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiFoodPlanClientException(error.message ?: "برنامه غذایی هوشمند موقتاً در دسترس نیست.")
        } catch (_: Throwable) {
            throw AiFoodPlanClientException("برنامه غذایی ساخته نشد. اتصال سرویس را بررسی کنید و دوباره تلاش کنید.")
        }
    }

    suspend fun chat(request: AiFoodPlannerChatRequest): AiFoodPlannerChatResponse {
        if (!isConfigured()) {
            throw AiFoodPlanClientException("برای استفاده از برنامه‌ریز هوشمند وارد حساب WellO شوید.")
        }
        return try {
            val body = request.toChatJson()
            val response = openAi.postFoodPlannerChat(body)
            // A reply that cannot be parsed gives the fallback chat response instead of an error;
            // only transport and setup failures throw.
            runCatching { parseChatResponse(response) }
                .getOrElse { fallbackFoodPlannerChatResponse() }
        } catch (error: AiFoodPlanClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiFoodPlanClientException(error.message ?: "پاسخ گفت‌وگوی برنامه غذایی آماده نشد.")
        } catch (_: Throwable) {
            throw AiFoodPlanClientException("پاسخ گفت‌وگوی برنامه غذایی آماده نشد؛ اتصال سرویس را بررسی کنید.")
        }
    }

    private fun parseResponse(raw: String): WeeklyFoodPlan {
        val root = JSONObject(raw)
        val daysArray = root.optJSONArray("days")
            ?: throw AiFoodPlanClientException("روزهای برنامه غذایی ناقص است.")
        // Exactly seven days are required, so a six- or eight-day reply rejects the whole plan.
        if (daysArray.length() != 7) {
            throw AiFoodPlanClientException("برنامه غذایی باید هفت روز داشته باشد.")
        }
        val days = buildList {
            for (index in 0 until daysArray.length()) {
                val day = daysArray.getJSONObject(index)
                // Locale.ROOT keeps lowercasing independent of the device language.
                val dayId = day.optString("dayId").trim().lowercase(Locale.ROOT)
                val label = day.optString("label").trim().ifBlank { dayId.dayLabel() }
                val mealsArray = day.optJSONArray("meals")
                    ?: throw AiFoodPlanClientException("وعده‌های برنامه ناقص است.")
                val meals = buildList {
                    for (mealIndex in 0 until mealsArray.length()) {
                        val meal = mealsArray.getJSONObject(mealIndex)
                        // One unknown slot rejects the entire plan rather than dropping that meal.
                        val slot = MealTimeSlot.fromStableId(meal.optString("slot"))
                            ?: throw AiFoodPlanClientException("زمان یکی از وعده‌ها معتبر نیست.")
                        val name = meal.optString("name").trim()
                        val portion = meal.optString("portion").trim()
                        // Name and portion must both be non-blank, while notes may be empty.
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
        return WeeklyFoodPlan(
            id = "ai_${UUID.randomUUID()}",
            headline = root.optString("headline").trim().ifBlank { "برنامه غذایی هفتگی شخصی" },
            nutritionPrinciple = root.optJSONArray("rationale")?.optString(0)?.trim().orEmpty()
                .ifBlank { "پیش‌نویس عمومی بر اساس اطلاعات پروفایل شما." },
            source = FoodPlanSource.AI,
            days = days,
            supplements = root.optJSONArray("supplements")
                .parsePlannerSupplements()
                .mapNotNull { it.toPlannedSupplementOrNull() },
            rationale = boundedStrings(root.optJSONArray("rationale"), 5),
            warnings = boundedStrings(root.optJSONArray("warnings"), 5),
            boundaryNotes = root.optString("disclaimer").trim()
                .ifBlank { "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست." }
        )
    }
}
