/*
 * Turns an AI reply string into a nutrition estimate and rebuilds totals from the accepted food
 * items. Summary, reason, next actions, warnings, exercise alternatives and confidence come from
 * lenientAiStructuredResult. Items come from an array that aiArray looks up under three
 * alternative keys. Each item must pass toFoodItemOrNull whole, or it is dropped. Totals in the
 * reply are never read: derivedTotals sums the kept items, and withDerivedTotals reuses the same
 * sum. fallbackNutritionEstimate supplies an estimate with zero totals and fixed Persian messages.
 */
@file:JvmName("AiNutritionClientKt")

package com.torvalia.app.data

import com.torvalia.app.domain.AiNutritionEstimate
import com.torvalia.app.domain.AiNutritionFoodItem
import com.torvalia.app.domain.AiNutritionTotals
import org.json.JSONObject

private const val DEFAULT_NUTRITION_DISCLAIMER = "این برآورد از توضیح وعده غذایی ساخته شده است؛ مقدارها و برچسب بسته‌بندی را بررسی کنید. این متن توصیه پزشکی یا رژیمی نیست."

internal fun String.toNutritionEstimate(): AiNutritionEstimate {
    val root = parseAiResponseObject(this)
    val structured = lenientAiStructuredResult(root)
    val items = root.aiArray("items", "suggested_foods", "suggestedFoods")?.let { array ->
        buildList {
            // At most 12 entries are read. Any item that is null or whose parsing throws is
            // skipped, and the rest are kept.
            for (index in 0 until minOf(array.length(), 12)) {
                array.optJSONObject(index)?.runCatching { toFoodItemOrNull() }?.getOrNull()?.let(::add)
            }
        }
    }.orEmpty()
    return AiNutritionEstimate(
        summary = structured.summary,
        items = items,
        totals = items.derivedTotals(),
        assumptions = root.aiArray("assumptions")?.let { array ->
            buildList {
                // Keeps at most four assumptions, each trimmed, non-blank and at most 180
                // characters; longer ones are dropped, not shortened.
                for (index in 0 until minOf(array.length(), 4)) array.optString(index, "").trim()
                    .takeIf { it.isNotBlank() && it.length <= 180 }?.let(::add)
            }
        }.orEmpty(),
        disclaimer = root.aiText("disclaimer", maxLength = 240) ?: DEFAULT_NUTRITION_DISCLAIMER,
        nextActions = structured.nextActions,
        reason = structured.reason,
        warnings = structured.warnings,
        exerciseAlternatives = structured.exerciseAlternatives,
        confidence = structured.confidence,
    )
}

/**
 * All four totals are zero and there are no items, so any view built from it shows no calories or
 * macros.
 */
internal fun fallbackNutritionEstimate(): AiNutritionEstimate = AiNutritionEstimate(
    summary = "اطلاعات کافی برای برآورد دقیق وعده غذایی در دسترس نیست.",
    items = emptyList(),
    totals = AiNutritionTotals(0, 0.0, 0.0, 0.0),
    assumptions = listOf("نام یا مقدار غذا برای برآورد معتبر کافی نبود؛ مقدار کالری و درشت‌مغذی ساخته نشد."),
    disclaimer = "این برآورد از توضیح وعده غذایی ساخته شده است؛ مقدارها و برچسب بسته‌بندی را بررسی کنید. این متن توصیه پزشکی یا رژیمی نیست.",
    warnings = listOf("برای برآورد بهتر، نام غذا و مقدار یا وزن آن را وارد کنید."),
)

/**
 * Use this after editing items so that the totals match them again.
 */
internal fun AiNutritionEstimate.withDerivedTotals(): AiNutritionEstimate = copy(totals = items.derivedTotals())

private fun JSONObject.toFoodItemOrNull(): AiNutritionFoodItem? {
    val name = aiText("name", maxLength = 100) ?: return null
    val serving = aiText("serving", maxLength = 120) ?: return null
    // Calories must be a whole number from 0 to 10000: 250.0 becomes 250, while 250.5 or -1
    // rejects the whole item.
    val calories = (opt("caloriesKcal") as? Number)?.toDouble()?.takeIf { it.isFinite() && it in 0.0..10_000.0 && it == it.toInt().toDouble() }?.toInt() ?: return null
    val protein = foodNumber("proteinGrams", 1_000.0) ?: return null
    val carbohydrates = foodNumber("carbohydratesGrams", 1_000.0) ?: return null
    val fat = foodNumber("fatGrams", 1_000.0) ?: return null
    // Creatine is required like the other values, so an item without creatineGrams is dropped.
    val creatine = foodNumber("creatineGrams", 50.0) ?: return null
    return AiNutritionFoodItem(
        name = name,
        serving = serving,
        caloriesKcal = calories,
        proteinGrams = protein,
        carbohydratesGrams = carbohydrates,
        fatGrams = fat,
        creatineGrams = creatine,
    )
}

/**
 * A value that is not a JSON number, such as the string "12", fails the cast and yields null.
 */
private fun JSONObject.foodNumber(key: String, maxValue: Double): Double? =
    (opt(key) as? Number)?.toDouble()?.takeIf { it.isFinite() && it in 0.0..maxValue }

/**
 * Calories are summed as exact integers. Each macro sum is rounded once, after adding, so rounding
 * errors do not pile up per item.
 */
private fun List<AiNutritionFoodItem>.derivedTotals(): AiNutritionTotals = AiNutritionTotals(
    caloriesKcal = sumOf { it.caloriesKcal },
    proteinGrams = sumOf { it.proteinGrams }.roundedMacro(),
    carbohydratesGrams = sumOf { it.carbohydratesGrams }.roundedMacro(),
    fatGrams = sumOf { it.fatGrams }.roundedMacro(),
)

/**
 * Keeps one decimal: 12.34 becomes 123.4, rounds to 123, then 12.3. kotlin.math.round sends halves
 * to the even neighbour, so 0.25 becomes 0.2.
 */
private fun Double.roundedMacro(): Double = kotlin.math.round(this * 10.0) / 10.0
