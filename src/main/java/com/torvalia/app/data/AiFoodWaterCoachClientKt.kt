/*
 * Turns a model's raw JSON reply into AiFoodWaterAdvice and supplies a fixed fallback advice.
 * toFoodWaterAdvice parses the text and takes the shared fields from the lenient common result. It
 * reads the food and water arrays through private helpers that cap how many entries are examined
 * and drop any entry that fails a type or range check. Missing text fields fall back to fixed
 * defaults that fallbackFoodWaterAdvice also uses.
 */
@file:JvmName("AiFoodWaterCoachClientKt")

package com.torvalia.app.data

import com.torvalia.app.domain.AiFoodWaterAdvice
import com.torvalia.app.domain.AiNutritionFoodItem
import org.json.JSONObject
import kotlin.math.min

/**
 * Used by toFoodWaterAdvice when the reply has no usable disclaimer, and by
 * fallbackFoodWaterAdvice.
 */
private const val DEFAULT_FOOD_WATER_DISCLAIMER =
    "این راهنمایی از ثبت‌های محلی غذا و آب ساخته شده است؛ توصیه پزشکی یا رژیم درمانی نیست و چیزی را خودکار ذخیره نمی‌کند."

// Invalid optional model suggestions are omitted rather than converted into
// guessed calories, macronutrient grams, or volumes.
internal fun String.toFoodWaterAdvice(): AiFoodWaterAdvice {
    val root = parseAiResponseObject(this)
    // Summary, reason, warnings, next actions, exercise alternatives and confidence all come from
    // this common result, not from root directly.
    val common = root.lenientAiStructuredResult()

    return AiFoodWaterAdvice(
        summary = common.summary,
        foodPriorities = root.foodWaterTextArray("food_priorities", "foodPriorities"),
        hydrationPriorities = root.foodWaterTextArray("hydration_priorities", "hydrationPriorities"),
        nextFoodAction = root.aiText(
            arrayOf("next_food_action", "nextFoodAction"),
            240
        ) ?: "برای راهنمایی دقیق‌تر، غذاهای امروز را ثبت کنید.",
        nextWaterAction = root.aiText(
            arrayOf("next_water_action", "nextWaterAction"),
            240
        ) ?: "مقدار آب امروز را ثبت کنید تا روند آن بررسی شود.",
        suggestedFoods = root.foodArray(),
        suggestedWaterMilliliters = root.waterArray(),
        disclaimer = root.aiText(arrayOf("disclaimer"), 240) ?: DEFAULT_FOOD_WATER_DISCLAIMER,
        nextActions = common.nextActions,
        reason = common.reason,
        warnings = common.warnings,
        exerciseAlternatives = common.exerciseAlternatives,
        confidence = common.confidence
    )
}

private fun JSONObject.foodWaterTextArray(vararg keys: String): List<String> {
    val array = aiArray(*keys) ?: return emptyList()

    return buildList {
        // Only the first three entries are examined, so a skipped entry is not replaced by a later
        // one: five entries with the second one blank yield two.
        for (index in 0 until min(array.length(), 3)) {
            val value = array.optString(index, "")
                .trim()
                .takeIf { it.isNotBlank() && it.length <= 240 }
            if (value != null) add(value)
        }
    }
}

/**
 * Any missing or out-of-range field drops the whole item instead of being defaulted, and only the
 * first four entries are examined.
 */
private fun JSONObject.foodArray(): List<AiNutritionFoodItem> {
    val array = aiArray(
        "suggested_foods",
        "suggestedFoods"
    ) ?: return emptyList()

    return buildList {
        for (index in 0 until min(array.length(), 4)) {
            val item = array.optJSONObject(index) ?: continue
            val name = item.aiText(arrayOf("name"), 100) ?: continue
            val serving = item.aiText(arrayOf("serving"), 120) ?: continue
            // Calories must be a JSON number that is finite, whole and between 0 and 10000. For
            // example, 250 is kept, while 250.5, -1 or the string "250" skip the item.
            val calories = (item.opt("caloriesKcal") as? Number)
                ?.toDouble()
                ?.takeIf { it.isFinite() && it in 0.0..10_000.0 && it == it.toInt().toDouble() }
                ?: continue
            val protein = item.numberInRange("proteinGrams", 1_000.0) ?: continue
            val carbs = item.numberInRange("carbohydratesGrams", 1_000.0) ?: continue
            val fat = item.numberInRange("fatGrams", 1_000.0) ?: continue
            val creatine = item.numberInRange("creatineGrams", 50.0) ?: continue
            add(
                AiNutritionFoodItem(
                    name = name,
                    serving = serving,
                    caloriesKcal = calories.toInt(),
                    proteinGrams = protein,
                    carbohydratesGrams = carbs,
                    fatGrams = fat,
                    creatineGrams = creatine
                )
            )
        }
    }
}

/**
 * Gives the numeric value only if it is finite and within 0..max inclusive. A missing key, a
 * non-number or an out-of-range value gives null.
 */
private fun JSONObject.numberInRange(key: String, max: Double): Double? {
    val value = (opt(key) as? Number)?.toDouble() ?: return null

    return value.takeIf { it.isFinite() && it in 0.0..max }
}

private fun JSONObject.waterArray(): List<Int> {
    val array = aiArray(
        "suggested_water_milliliters",
        "suggestedWaterMilliliters"
    ) ?: return emptyList()

    return buildList {
        for (index in 0 until min(array.length(), 4)) {
            val value = (array.opt(index) as? Number)
                ?.toDouble()
                ?.takeIf { it.isFinite() }
                ?: continue

            val whole = value.toInt()
            // A value is kept only if it is whole and within 50..5000, so 500.0 gives 500, while
            // 250.5 and 30 are dropped.
            if (value == whole.toDouble() && whole in 50..5_000) add(whole)
        }
    }
}

/**
 * Fixed advice with empty lists and the default texts. Fields not named here take the constructor
 * defaults of AiFoodWaterAdvice.
 */
internal fun fallbackFoodWaterAdvice(): AiFoodWaterAdvice = AiFoodWaterAdvice(
    summary = "اطلاعات کافی برای پاسخ دقیق در دسترس نیست.",
    foodPriorities = emptyList(),
    hydrationPriorities = emptyList(),
    nextFoodAction = "برای راهنمایی دقیق‌تر، غذاهای امروز را ثبت کنید.",
    nextWaterAction = "مقدار آب امروز را ثبت کنید تا روند آن بررسی شود.",
    suggestedFoods = emptyList(),
    suggestedWaterMilliliters = emptyList(),
    disclaimer = DEFAULT_FOOD_WATER_DISCLAIMER,
    warnings = listOf("پاسخ کامل دریافت نشد؛ هیچ مقدار جدیدی ذخیره نشده است.")
)
