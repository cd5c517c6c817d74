/*
 * Maps a free-text message in Persian or English to a HealthAnalysisRequest, or to null when it
 * does not read as a question about health data. The trimmed, lowercased text goes through ordered
 * keyword checks: an intent gate, then a domain choice, then a period choice, then a comparison
 * flag. All matching is substring search with no word boundaries.
 */
package com.torvalia.app.domain

import java.time.ZoneId
import java.util.Locale

object HealthAnalysisQueryRouter {

    fun route(message: String, nowEpochMs: Long, zoneId: ZoneId): HealthAnalysisRequest? {
        // Locale.ROOT keeps lowercasing independent of the device locale; Persian text has no case
        // and passes through unchanged.
        val text = message.trim().lowercase(Locale.ROOT)
        if (text.isBlank()) return null

        val asksAnalysis = listOf(
            "چقدر", "چه مقدار", "میانگین", "جمع", "خلاصه", "این هفته",
            "امروز", "روند", "پیشرفت",
            "how much", "how many", "average", "sum", "total", "summary", "this week",
            "today", "progress", "show", "did i", "have i", "latest", "recent",
            "مقایسه", "compare", "versus", "vs",
        ).any { it in text } || text.contains('?') || text.contains('؟')
        if (!asksAnalysis) return null

        val domain = when {
            containsAny(text, "خواب", "خوابید", "sleep", "slept", "bed") -> HealthAnalysisDomain.SLEEP
            containsAny(text, "آب", "نوشید", "water", "hydration", "drink", "drank") -> HealthAnalysisDomain.HYDRATION
            containsAny(text, "غذا", "وعده", "کالری", "پروتئین", "چربی", "کربوهیدرات", "food", "meal", "calorie", "protein", "carb", "fat") -> HealthAnalysisDomain.NUTRITION
            containsAny(text, "انسولین", "دارو", "دوز", "medicine", "medication", "insulin", "dose", "took", "taken") -> HealthAnalysisDomain.MEDICATION
            containsAny(text, "فشار", "قند", "نبض", "وزن", "blood pressure", "pressure", "glucose", "pulse", "weight", "reading", "measurement") -> HealthAnalysisDomain.MEASUREMENTS
            containsAny(text, "دویدن", "دوید", "تردمیل", "دوچرخه", "تمرین", "کاردیو", "run", "running", "ran", "treadmill", "bike", "cycling", "cardio", "workout", "exercise") -> HealthAnalysisDomain.FITNESS
            containsAny(text, "پیشرفت سلامت", "خلاصه سلامت", "روند سلامت", "health progress", "health summary", "wellness progress") -> HealthAnalysisDomain.PROGRESS
            else -> return null
        }

        // Today takes precedence over month, and unmatched text falls back to the Saturday-start
        // current week; "last week" means the trailing seven days.
        val period = when {
            containsAny(text, "امروز", "today") -> HealthAnalysisPeriod.day(nowEpochMs, zoneId)
            containsAny(text, "ماه", "month") -> HealthAnalysisPeriod.month(nowEpochMs, zoneId)
            containsAny(text, "هفت روز", "۷ روز", "7 days", "last week", "trailing") -> HealthAnalysisPeriod.trailingDays(nowEpochMs, zoneId)
            else -> HealthAnalysisPeriod.currentWeek(nowEpochMs, zoneId)
        }
        // Only sets the flag; the period stays the current one.
        val wantsComparison = containsAny(
            text,
            "مقایسه",
            "در مقایسه",
            "compare",
            "versus",
            "vs",
            "than last",
        )
        return HealthAnalysisRequest(
            domain = domain,
            period = period,
            compareWithPrevious = wantsComparison,
        )
    }

    private fun containsAny(text: String, vararg values: String): Boolean = values.any(text::contains)
}
