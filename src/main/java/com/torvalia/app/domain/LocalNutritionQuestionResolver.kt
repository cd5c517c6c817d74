/*
 * Answers nutrition questions about foods in a local catalog. A message is normalized, screened
 * for nutrition keywords and, for eggs, rewritten to a single whole egg by default. It is then
 * passed to LocalFoodPortionResolver.resolveText, and a resolved food and gram amount go to
 * LocalFoodNutritionCalculator. The result comes back as a Persian answer with macros or as a
 * clarification question.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.PersianTextNormalizer
import com.torvalia.app.model.LocalFood
import java.util.Locale
import kotlin.math.abs

object LocalNutritionQuestionResolver {
    /**
     * Matched by substring against the normalized, lowercased text, so "calories" also hits
     * "calorie" and English markers match in any case.
     */
    private val nutritionMarkers = listOf(
        "کالری",
        "کالریش",
        "انرژی غذایی",
        "پروتئین",
        "کربوهیدرات",
        "چربی",
        "فیبر",
        "قند",
        "سدیم",
        "درشت مغذی",
        "درشت مغذی ها",
        "ماکرو",
        "calorie",
        "calories",
        "protein",
        "carbohydrate",
        "carbs",
        "fat",
        "nutrition",
    )

    fun resolve(
        foods: List<LocalFood>,
        message: String,
    ): LocalNutritionQuestionResolution? {
        // Returns null when there is no catalog, the text is blank, no marker is present, or the
        // resolver reports Unsupported.
        if (foods.isEmpty()) return null
        val normalized = normalize(message)
        if (normalized.isBlank() || nutritionMarkers.none(normalized::contains)) return null
        val resolution = LocalFoodPortionResolver.resolveText(
            foods,
            withWholeEggDefault(normalized),
        )
        return when (resolution) {
            is LocalFoodTextPortionResolution.Clarification ->
                LocalNutritionQuestionResolution.Clarification(resolution.questionFa)
            is LocalFoodTextPortionResolution.Resolved -> {
                val foodInput = LocalFoodNutritionCalculator.toFoodLogEntryInput(
                    resolution.food,
                    requireNotNull(resolution.portion.grams),
                )
                val serving = toPersianDigits(resolution.portion.normalizedServingFa)
                val food = toPersianDigits(resolution.food.nameFa)
                LocalNutritionQuestionResolution.Answer(
                    textFa = "برای $serving $food: حدود ${toPersianDigits(foodInput.caloriesKcal.toString())} کیلوکالری، " +
                        "پروتئین ${formatNumber(foodInput.proteinGrams)} گرم، " +
                        "کربوهیدرات ${formatNumber(foodInput.carbohydratesGrams)} گرم و " +
                        "چربی ${formatNumber(foodInput.fatGrams)} گرم است.",
                    foodId = resolution.food.id,
                    caloriesKcal = foodInput.caloriesKcal,
                    servingFa = serving,
                    warningFa = "این مقدار از کاتالوگ غذایی محلی و سروینگ ثبت\u200Cشده به\u200Cدست آمده است؛ نوع پخت و اندازه می\u200Cتواند نتیجه را تغییر دهد.",
                )
            }
            is LocalFoodTextPortionResolution.Unsupported -> null
        }
    }

    private fun withWholeEggDefault(text: String): String {
        // Egg parts and other birds' eggs are left for the resolver to match as written.
        if (listOf("سفیده", "زرده", "بلدرچین", "اردک").any(text::contains)) return text
        // Only a standalone egg token matches, bounded by whitespace or the string ends.
        val eggMatch = Regex("(?<!\\S)تخم مرغ(?=\\s|$)").find(text) ?: return text
        val prefix = text.substring(0, eggMatch.range.first).trimEnd()
        val suffix = text.substring(eggMatch.range.last + 1).trimStart()
        // The phrase is left alone when "کامل" already follows as a whole word or ends the text.
        if (suffix.startsWith("کامل") && suffix.length > 4 && suffix[4].isWhitespace()) {
            return text
        }
        if (suffix.startsWith("کامل") && suffix.length == 4) return text
        // The check runs on normalized text, so digits are already ASCII. For example "2 تخم مرغ"
        // becomes "2 تخم مرغ کامل", while "کالری تخم مرغ" gains "یک" in front.
        val alreadyQuantified = Regex(
            "(?:^|\\s)(?:\\d+(?:[.,]\\d+)?|یک|دو|سه|چهار|پنج|شش|هفت|هشت|نه|ده)\\s*$",
        ).containsMatchIn(prefix)
        return if (alreadyQuantified) {
            text.replaceRange(eggMatch.range, "تخم مرغ کامل")
        } else {
            text.replaceRange(eggMatch.range, "یک تخم مرغ کامل")
        }
    }

    /**
     * Unifies Arabic letter forms and digits with Persian ones. Digits joined by a comma or slash
     * become decimals, so "۱/۵" turns into "1.5". Punctuation becomes spaces and runs of
     * whitespace collapse to one.
     */
    private fun normalize(value: String): String = value.trim().lowercase()
        .replace('\u064A', '\u06CC')
        .replace('\u0649', '\u06CC')
        .replace('\u0643', '\u06A9')
        .replace('\u200C', ' ')
        .replace("\u066C", "")
        .replace('\u066B', '.')
        .replace(Regex("[۰-۹]")) { result ->
            (result.value[0].code - '۰'.code).toString()
        }.replace(Regex("[٠-٩]")) { result ->
            (result.value[0].code - '٠'.code).toString()
        }.replace(Regex("(?<=\\d)[,/](?=\\d)"), ".")
        .replace(Regex("[،؛:!?()\\[\\]{}]"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
        .let(PersianTextNormalizer::normalizeSafeColloquialAliases)

    /**
     * Near-integers print without decimals. Otherwise one decimal is kept with trailing zeros
     * trimmed: 2.04 formats as "2.0", then "2.", then "2".
     */
    private fun formatNumber(value: Double): String =
        if (abs(value - kotlin.math.round(value)) < 0.0001) kotlin.math.round(value).toInt().toString()
        else String.format(Locale.ROOT, "%.1f", value).trimEnd('0').trimEnd('.')

    private fun toPersianDigits(value: String): String =
        value.map { character -> if (character in '0'..'9') character + 1728 else if (character == '.') '\u066B' else character }
            .joinToString("")
}
