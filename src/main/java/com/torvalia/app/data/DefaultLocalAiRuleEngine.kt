/*
 * Routes normalized text to local intents by fixed phrase rules: exactMatch recognizes a bare
 * greeting, while safeRuleMatch tries marker lists in a fixed priority order and returns the first
 * intent whose rule fires, with a confidence and any entities still required. All matching goes
 * through containsAlias, so markers hit only whole words or phrases, and null from either method
 * means no rule applied.
 */
package com.torvalia.app.data

object DefaultLocalAiRuleEngine : LocalAiRuleEngine {
    private val greetingWords = setOf(
        "سلام",
        "درود",
        "سلامتی",
        "صبح بخیر",
        "شب بخیر",
        "روز بخیر",
    )
    private val capabilityMarkers = listOf(
        "چه کارهایی میتونی",
        "چه کارهایی می تونی",
        "چه کارهایی میتوانی",
        "چه کارهایی می توانی",
        "چه کمکی میکنی",
        "چه کمکی می کنی",
        "چه کمکی میتوانی",
        "چه کمکی می توانی",
        "قابلیت",
        "امکانات",
        "راهنمایی میکنی",
        "راهنمایی می کنی",
        "چه کارایی بلدی",
        "چیکار میکنی",
        "چیکار می کنی",
        "چه کمکی ازت برمیاد",
        "چه قابلیت هایی داری",
        "چه قابلیت‌هایی داری",
        "امکاناتت چیه",
        "راهنمای استفاده",
    )
    private val exerciseHowToMarkers = listOf(
        "چطور",
        "چگونه",
        "روش",
        "اجرا",
        "انجام",
        "فرم",
        "درست انجام",
        "صحیح انجام",
    )
    private val workoutAliases = listOf(
        "برنامه تمرین",
        "برنامه تمرینم",
        "برنامه تمرین من",
        "تمرین امروز",
        "تمرین فردا",
        "امروز چه تمرینی دارم",
        "امروز چی تمرین کنم",
        "چه تمرینی امروز",
        "تمرین این هفته",
        "برنامه این هفته",
        "تمرینم امروز",
    )
    private val periodMarkers = listOf(
        "امروز",
        "فردا",
        "این هفته",
        "هفته بعد",
        "هفته قبل",
        "هفته گذشته",
        "این ماه",
        "ماه گذشته",
        "از شروع برنامه",
        "از ابتدای برنامه",
    )
    private val nutritionMarkers = listOf(
        "کالری",
        "کالریش",
        "انرژی غذایی",
        "ارزش غذایی",
        "ارزش تغذیه ای",
        "ارزش تغذیه‌ای",
        "ارزش خوراکی",
        "مواد مغذی",
        "درشت مغذی",
        "پروتئین",
        "کربوهیدرات",
        "چربی",
        "فیبر",
        "قند",
        "سدیم",
        "ماکرو",
        "calorie",
        "calories",
        "protein",
        "carbohydrate",
        "carbs",
        "fat",
        "nutrition",
    )
    private val progressAliases = listOf(
        "خلاصه پیشرفت",
        "گزارش پیشرفت",
        "روند پیشرفت",
        "پیشرفتم",
        "وضعیت پیشرفتم",
        "پیشرفت تمرینم",
    )
    private val trainingVolumeAliases = listOf(
        "حجم تمرین",
        "حجم تمرینم",
        "مجموع حجم",
        "مجموع ست",
        "ست و تکرار",
        "کل تکرارها",
        "حجم این هفته",
    )
    private val workoutAdherenceAliases = listOf(
        "پایبندی",
        "طبق برنامه پیش رفتم",
        "چقدر به برنامه عمل کردم",
        "درصد اجرای برنامه",
        "چند درصد برنامه را انجام دادم",
        "رعایت برنامه",
    )
    private val nutritionWriteMarkers = listOf(
        "تغییر بده",
        "تغییرش بده",
        "تنظیم کن",
        "ثبت کن",
        "ذخیره کن",
        "حذف کن",
        "پاک کن",
        "اضافه کن",
        "ویرایش کن",
    )

    /**
     * Fires only when the whole normalized text equals a greeting word, so a greeting followed by
     * a question returns null here.
     */
    override suspend fun exactMatch(
        originalText: String,
        normalizedText: String,
        context: LocalAiRoutingContext,
    ): LocalAiRuleMatch? = when {
        greetingWords.any { normalizedText == it } -> LocalAiRuleMatch(
            intentId = "greeting",
        )
        else -> null
    }

    override suspend fun safeRuleMatch(
        originalText: String,
        normalizedText: String,
        context: LocalAiRoutingContext,
    ): LocalAiRuleMatch? {
        // Computed once on the full text; the three report intents below require a period entity
        // only when no period marker is present.
        val hasPeriod = containsAnyAlias(normalizedText, periodMarkers)
        return when {
            // Branches are tried top to bottom and the first true one wins, so a capability
            // question that also names a nutrient is answered as help_capabilities.
            containsAnyAlias(normalizedText, capabilityMarkers) -> LocalAiRuleMatch(
                intentId = "help_capabilities",
                confidence = 0.99f,
            )
            // A nutrition question that also carries a write marker is not a lookup; it falls
            // through and may still match a later branch or end as null.
            containsAnyAlias(normalizedText, nutritionMarkers) &&
                !containsAnyAlias(normalizedText, nutritionWriteMarkers) -> LocalAiRuleMatch(
                intentId = "nutrition_lookup",
                confidence = 0.99f,
            )
            // The fallback pairing looks for the program word only after period phrases are
            // removed, because one period marker contains it; for "حجم تمرین از شروع برنامه"
            // stripping leaves " حجم تمرین ", so this branch fails and training_volume matches
            // with no required entities.
            containsAnyAlias(normalizedText, workoutAliases) ||
                (containsAlias(withoutPeriodMarkers(normalizedText), "برنامه") && containsAlias(normalizedText, "تمرین")) -> LocalAiRuleMatch(
                intentId = "today_workout",
                confidence = 0.98f,
            )
            // Needs both an exercise value from PersianLocalEntityCollector and a how-to marker,
            // and still declares exercise as a required entity.
            PersianLocalEntityCollector.collectValues(normalizedText)["exercise"] != null &&
                containsAnyAlias(normalizedText, exerciseHowToMarkers) -> LocalAiRuleMatch(
                intentId = "exercise_how_to",
                confidence = 0.98f,
                requiredEntities = setOf("exercise"),
            )
            // Report intents share 0.97 confidence, below the earlier branches; requiredEntities
            // is empty when hasPeriod is true and {period} otherwise.
            containsAnyAlias(normalizedText, progressAliases) ||
                (containsAlias(normalizedText, "خلاصه") && containsAlias(normalizedText, "پیشرفت")) -> LocalAiRuleMatch(
                intentId = "progress_summary",
                confidence = 0.97f,
                requiredEntities = if (hasPeriod) emptySet() else setOf("period"),
            )
            containsAnyAlias(normalizedText, trainingVolumeAliases) ||
                (containsAlias(normalizedText, "حجم") && containsAlias(normalizedText, "تمرین")) -> LocalAiRuleMatch(
                intentId = "training_volume",
                confidence = 0.97f,
                requiredEntities = if (hasPeriod) emptySet() else setOf("period"),
            )
            // Unlike the workout branch, this checks the program word on the unstripped text, so
            // it can come from inside a period phrase.
            containsAnyAlias(normalizedText, workoutAdherenceAliases) ||
                (containsAlias(normalizedText, "چند درصد") && containsAlias(normalizedText, "برنامه")) -> LocalAiRuleMatch(
                intentId = "workout_adherence",
                confidence = 0.97f,
                requiredEntities = if (hasPeriod) emptySet() else setOf("period"),
            )
            else -> null
        }
    }

    // Drops period phrases so a word inside one does not count on its own.
    private fun withoutPeriodMarkers(normalizedText: String): String =
        periodMarkers.fold(" ${normalizedText.trim()} ") { text, marker -> text.replace(" ${marker.trim()} ", " ") }

    // Pads both sides with spaces so only whole words or phrases match.
    private fun containsAlias(normalizedText: String, alias: String): Boolean =
        " ${normalizedText.trim()} ".contains(" ${alias.trim()} ")

    /**
     * False for an empty alias list. A term glued to punctuation, such as a trailing question
     * mark, has no space on that side and does not match.
     */
    private fun containsAnyAlias(normalizedText: String, aliases: Iterable<String>): Boolean =
        aliases.any { containsAlias(normalizedText, it) }
}
