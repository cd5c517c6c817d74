/*
 * Finds one catalog food in free text and converts the amount mentioned with it into grams.
 * resolveText normalizes the text and picks the food whose name appears as whole words.
 * resolvePortion then scans the remaining tokens, and unitPortion routes each unit either to
 * explicit grams or to cataloguePortion, which counts multiples of the food's typical serving.
 * When a choice is uncertain, a clarification question is returned instead of a guess. The object
 * holds no mutable state.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.PersianTextNormalizer
import com.torvalia.app.model.LocalFood
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Matches free text to one catalog food and an amount in grams, entirely on the device.
 */
object LocalFoodPortionResolver {
    /**
     * Number words match only as whole tokens. "نیم" and "نصف" both give 0.5.
     */
    private val numberWords = mapOf(
        "یک" to 1.0, "دو" to 2.0, "سه" to 3.0, "چهار" to 4.0, "پنج" to 5.0,
        "شش" to 6.0, "هفت" to 7.0, "هشت" to 8.0, "نه" to 9.0, "ده" to 10.0,
        "نیم" to 0.5, "نصف" to 0.5,
    )
    private val gramUnits = setOf("گرم", "g", "gr", "gram", "grams")
    private val kilogramUnits = setOf("کیلو", "کیلوگرم", "kg")
    private val countUnits = setOf("عدد", "تا", "دانه", "برش", "قطعه", "تکه")
    private val servingUnits = setOf("سروینگ", "وعده", "پرس", "سهم", "serving")
    private val householdUnits = setOf("کاسه", "لیوان", "فنجان", "قاشق", "پیمانه", "بشقاب", "کف", "cup", "bowl")
    /**
     * Because the unit is the next token, a split unit such as "200 میلی لیتر" is caught by its
     * first word. Every volume unit asks for grams.
     */
    private val volumeUnits = setOf("ml", "cc", "میلی", "سی")
    /**
     * A digit must sit on both sides, so "1.5" becomes "1d5" while a sentence-ending period is
     * left alone.
     */
    private val decimalSeparator = Regex("(?<=[0-9۰-۹٠-٩])[.,/٫](?=[0-9۰-۹٠-٩])")
    /**
     * Group 1 is the amount and group 2 the unit glued to it, as in "150g".
     */
    private val attachedAmount = Regex("^(\\d+(?:d\\d+)?)([a-z\\u0600-\\u06FF]+)$")
    private val plainNumber = Regex("^\\d+(?:d\\d+)?$")

    fun resolveText(foods: List<LocalFood>, text: String): LocalFoodTextPortionResolution {
        val normalized = normalize(text)
        // A blank text or an empty catalog cannot resolve anything.
        if (normalized.isBlank() || foods.isEmpty()) {
            return LocalFoodTextPortionResolution.Unsupported("نام غذا را بنویسید تا از کاتالوگ محلی پیدا شود.")
        }
        val padded = " $normalized "
        // The longest whole name found in the text wins; equal lengths from different foods are
        // ambiguous.
        val exact = foods.distinctBy { it.id }.mapNotNull { food ->
            food.names().filter { padded.contains(" $it ") }.maxOfOrNull { it.length }?.let { food to it }
        }
        // Example: in "نان سنگک", one food matching "نان" (3 chars) and another matching "نان
        // سنگک" (8 chars) leaves only the second in best.
        val longest = exact.maxOfOrNull { it.second }
        val best = exact.filter { it.second == longest }.map { it.first }
        if (best.size == 1) {
            val food = best.single()
            // The matched name is found again so it can be cut from the tokens. Otherwise words of
            // the name could be read as an amount or unit.
            val portion = resolvePortion(food, normalized, food.names().filter { padded.contains(" $it ") }.maxBy { it.length })
            return if (portion.isResolved) {
                LocalFoodTextPortionResolution.Resolved(food, portion)
            } else {
                LocalFoodTextPortionResolution.Clarification(listOf(food), requireNotNull(portion.clarificationQuestionFa))
            }
        }
        // Fallback: any food whose name shares a token of two or more characters with the text
        // becomes a candidate.
        val tokens = normalized.split(' ').filter { it.length >= 2 }.toSet()
        // Tied foods from best are used as they are. The token search runs only when no whole name
        // matched. Candidates are sorted by Persian name and capped.
        val candidates = best.ifEmpty {
            foods.distinctBy { it.id }.filter { food ->
                food.names().any { name -> name.split(' ').any { it.length >= 2 && it in tokens } }
            }
        }.sortedBy { it.nameFa }.take(MAX_CANDIDATES)
        if (candidates.isEmpty()) {
            return LocalFoodTextPortionResolution.Unsupported("این غذا در کاتالوگ محلی پیدا نشد.")
        }
        return LocalFoodTextPortionResolution.Clarification(
            candidates,
            "کدام مورد منظور است: ${candidates.joinToString("، ") { it.nameFa }}؟",
        )
    }

    /**
     * The first amount with a unit is used; without one, a bare number counts catalog servings.
     * A number right after "ساعت" is a clock time, not an amount.
     */
    private fun resolvePortion(food: LocalFood, normalized: String, matchedName: String): LocalFoodPortionResolution {
        // Every whole-word occurrence of the matched name is removed before scanning.
        val tokens = " $normalized ".replace(" $matchedName ", " ").trim().split(' ').filter { it.isNotBlank() }
        var bareAmount: Double? = null
        var index = 0
        while (index < tokens.size) {
            val token = tokens[index]
            val attached = attachedAmount.matchEntire(token)
            // An amount comes from a glued unit, then a bare numeral, then a number word.
            val amount = when {
                attached != null -> parseNumber(attached.groupValues[1])
                plainNumber.matches(token) -> parseNumber(token)
                else -> numberWords[token]
            }
            // A glued unit wins. Otherwise the following token is tried as the unit.
            val unit = attached?.groupValues?.get(2) ?: tokens.getOrNull(index + 1)
            // Example: in "ساعت 8 دو عدد" the 8 is skipped, and "دو عدد" gives two servings.
            val afterClock = tokens.getOrNull(index - 1) == "ساعت"
            if (amount != null && amount > 0.0 && !afterClock) {
                // The first amount whose unit is recognised returns at once, even when the result
                // is a clarification.
                unitPortion(food, amount, unit)?.let { return it }
                // Only the first unit-less amount is kept. "نه" is never kept as a bare amount,
                // though it still counts before a unit.
                if (bareAmount == null && token != "نه") bareAmount = amount
            }
            index++
        }
        // Example: "سیب 2" gives 2 catalog servings, labelled "2 عدد".
        bareAmount?.let { return cataloguePortion(food, it, "${format(it)} عدد", PortionResolutionBasis.CATALOG_COUNT) }
        return clarify(food, "مقدار ${food.nameFa} را به گرم یا تعداد بگویید؛ مثلاً ۱۵۰ گرم.")
    }

    /**
     * An unrecognised unit returns null, so the scan moves on to later tokens.
     */
    private fun unitPortion(food: LocalFood, amount: Double, unit: String?): LocalFoodPortionResolution? = when (unit) {
        null -> null
        in gramUnits -> explicit(food, amount, "${format(amount)} گرم", PortionResolutionBasis.EXPLICIT_GRAMS)
        in kilogramUnits -> explicit(food, amount * 1000.0, "${format(amount)} کیلوگرم", PortionResolutionBasis.EXPLICIT_KILOGRAMS)
        in countUnits -> cataloguePortion(food, amount, "${format(amount)} $unit", PortionResolutionBasis.CATALOG_COUNT)
        in servingUnits -> cataloguePortion(food, amount, "${format(amount)} $unit", PortionResolutionBasis.CATALOG_TYPICAL_SERVING)
        // A household measure is only known when the catalog serving is given in that measure.
        in householdUnits -> if (food.typicalPortionLabelFa.contains(unit)) {
            // Example: a catalog label containing "کاسه" and the text "2 کاسه" give two servings.
            cataloguePortion(food, amount, "${format(amount)} $unit", PortionResolutionBasis.CATALOG_HOUSEHOLD_UNIT)
        } else {
            clarify(food, "اندازهٔ «$unit» برای ${food.nameFa} در کاتالوگ محلی ثبت نشده است؛ مقدار را به گرم بگویید.")
        }
        in volumeUnits -> clarify(food, "چگالی ${food.nameFa} در کاتالوگ محلی ثبت نشده است؛ مقدار را به گرم بگویید.")
        else -> null
    }

    private fun explicit(
        food: LocalFood,
        grams: Double,
        servingFa: String,
        basis: PortionResolutionBasis,
    ): LocalFoodPortionResolution {
        // Accepted grams run from 1 to 10,000 inclusive. "20 کیلو" (20,000 g) asks again.
        if (!grams.isFinite() || grams !in 1.0..10_000.0) {
            return clarify(food, "مقدار ${food.nameFa} باید بین ۱ گرم و ۱۰ کیلوگرم باشد.")
        }
        return LocalFoodPortionResolution(
            grams = grams,
            normalizedServingFa = servingFa,
            status = PortionResolutionStatus.RESOLVED,
            confidence = PortionResolutionConfidence.HIGH,
            basis = basis,
        )
    }

    /**
     * Each count, serving or household unit is one catalog serving of the food.
     */
    private fun cataloguePortion(
        food: LocalFood,
        units: Double,
        servingFa: String,
        basis: PortionResolutionBasis,
    ): LocalFoodPortionResolution {
        // Example: 2 units with a 120 g typical portion give 240 g.
        val grams = units * food.typicalPortionGrams
        if (!grams.isFinite() || grams !in 1.0..10_000.0) {
            return clarify(food, "مقدار ${food.nameFa} باید بین ۱ گرم و ۱۰ کیلوگرم باشد.")
        }
        // A blank catalog label reads as a generic "usual portion" in the assumption text.
        val label = food.typicalPortionLabelFa.ifBlank { "سهم معمول" }
        return LocalFoodPortionResolution(
            grams = grams,
            normalizedServingFa = servingFa,
            status = PortionResolutionStatus.RESOLVED,
            confidence = PortionResolutionConfidence.MEDIUM,
            basis = basis,
            assumptions = listOf("هر واحد برابر $label از کاتالوگ، یعنی ${format(food.typicalPortionGrams)} گرم، در نظر گرفته شد."),
        )
    }

    /**
     * A clarification carries no grams. Its serving text falls back to the food's name when the
     * catalog label is blank.
     */
    private fun clarify(food: LocalFood, questionFa: String) = LocalFoodPortionResolution(
        grams = null,
        normalizedServingFa = food.typicalPortionLabelFa.ifBlank { food.nameFa },
        status = PortionResolutionStatus.NEEDS_CLARIFICATION,
        confidence = null,
        basis = null,
        clarificationQuestionFa = questionFa,
    )

    /**
     * The id takes spaces for underscores so it can match as words. Blank and duplicate names are
     * dropped after normalizing.
     */
    private fun LocalFood.names(): List<String> =
        listOf(nameFa, name, id.replace('_', ' ')).map(::normalize).filter { it.isNotBlank() }.distinct()

    /**
     * The normalizer turns punctuation into spaces, so a decimal separator between digits ("1.5",
     * or "1/5" as Persian writes it) is kept as "d" first.
     */
    private fun normalize(value: String): String = PersianTextNormalizer.normalize(value.replace(decimalSeparator, "d"))

    /**
     * "1d5" reads as 1.5. A malformed value gives null.
     */
    private fun parseNumber(value: String): Double? = value.replace('d', '.').toDoubleOrNull()

    /**
     * Whole values print without decimals, so 2.0 shows as "2" and 1.5 as "1.5".
     */
    private fun format(value: Double): String =
        if (value == value.roundToInt().toDouble()) value.roundToInt().toString()
        else String.format(Locale.ROOT, "%.1f", value)

    /**
     * Upper limit on foods listed in one clarification question.
     */
    private const val MAX_CANDIDATES = 5
}
