/*
 * Declares the weekly review client contract and turns a response string into an AiWeeklyReview.
 * The response must parse as JSON, and the shared fields come from the lenient structured parser.
 * Each review-specific field is read from a snake_case or camelCase key with its own length limit
 * and a fixed fallback. fallbackWeeklyReview builds a complete review when no usable response
 * exists, taking only the week bounds from the request.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.AiWeeklyReview
import com.torvalia.app.domain.AiWeeklyReviewRequest
import org.json.JSONObject

interface AiWeeklyReviewClient {
    fun isConfigured(): Boolean

    suspend fun generate(request: AiWeeklyReviewRequest): AiWeeklyReview
}

/**
 * Used as the disclaimer both when a parsed review lacks one and in the fallback review.
 */
private const val DEFAULT_WEEKLY_REVIEW_DISCLAIMER =
    "این مرور فقط تفسیر روندهای ثبت‌شده تمرینی است و جایگزین توصیه پزشکی یا برنامه‌ریزی حرفه‌ای نیست."

internal fun String.toWeeklyReview(request: AiWeeklyReviewRequest): AiWeeklyReview {
    // Plain text is not allowed, so a non-JSON reply throws "ai_response_not_json" and a blank one
    // throws "empty_ai_response".
    val root = parseAiResponseObject(this)
    val structured = lenientAiStructuredResult(root)
    // Week bounds always come from the request, never the response. An overlong field, e.g. 600
    // characters against the 500 limit, takes its default; progressSummary defaults to the parsed
    // summary rather than fixed text.
    return AiWeeklyReview(
        weekStartEpochMs = request.currentWeek.startEpochMs,
        weekEndExclusiveEpochMs = request.currentWeek.endExclusiveEpochMs,
        summary = structured.summary,
        progressSummary = root.textOr(
            "progress_summary",
            "progressSummary",
            defaultValue = structured.summary,
            maxLength = 500,
        ),
        consistencySummary = root.textOr(
            "consistency_summary",
            "consistencySummary",
            defaultValue = "داده کافی برای مقایسه کامل هفته‌ها وجود ندارد.",
            maxLength = 500,
        ),
        bestImprovement = root.textOr(
            "best_improvement",
            "bestImprovement",
            defaultValue = "هنوز بهبود مشخصی از داده‌های موجود قابل تشخیص نیست.",
            maxLength = 300,
        ),
        mainWeakness = root.textOr(
            "main_weakness",
            "mainWeakness",
            defaultValue = "ضعف اصلی از داده‌های موجود مشخص نیست.",
            maxLength = 300,
        ),
        nextWeekRecommendation = root.textOr(
            "next_week_recommendation",
            "nextWeekRecommendation",
            defaultValue = "جلسه‌های ثبت‌شده را با شدت کنترل‌شده ادامه دهید.",
            maxLength = 500,
        ),
        recoveryReminder = root.textOr(
            "recovery_reminder",
            "recoveryReminder",
            defaultValue = "استراحت و توقف در صورت درد یا علائم نگران‌کننده را جدی بگیرید.",
            maxLength = 300,
        ),
        motivation = root.textOr(
            "motivation",
            defaultValue = "ثبات در ثبت تمرین از تغییرهای ناگهانی مهم‌تر است.",
            maxLength = 240,
        ),
        disclaimer = root.textOr(
            "disclaimer",
            defaultValue = DEFAULT_WEEKLY_REVIEW_DISCLAIMER,
            maxLength = 300,
        ),
        nextActions = structured.nextActions,
        reason = structured.reason,
        warnings = structured.warnings,
        exerciseAlternatives = structured.exerciseAlternatives,
        confidence = structured.confidence,
    )
}

/**
 * Names are tried in order, and the first non-blank value within maxLength wins.
 */
private fun JSONObject.textOr(
    vararg names: String,
    defaultValue: String,
    maxLength: Int,
): String = aiText(*names, maxLength = maxLength) ?: defaultValue

/**
 * Fields not passed here, such as confidence and exerciseAlternatives, take the AiWeeklyReview
 * constructor defaults.
 */
internal fun fallbackWeeklyReview(request: AiWeeklyReviewRequest): AiWeeklyReview = AiWeeklyReview(
    weekStartEpochMs = request.currentWeek.startEpochMs,
    weekEndExclusiveEpochMs = request.currentWeek.endExclusiveEpochMs,
    summary = "اطلاعات کافی برای پاسخ دقیق در دسترس نیست.",
    progressSummary = "داده کافی برای مرور کامل هفته در دسترس نیست.",
    consistencySummary = "جلسه‌های ثبت‌شده برای مقایسه کافی نیستند.",
    bestImprovement = "بهبود مشخصی از داده‌های موجود قابل تشخیص نیست.",
    mainWeakness = "ضعف مشخصی از داده‌های موجود قابل تشخیص نیست.",
    nextWeekRecommendation = "تمرین‌ها و ست‌ها را منظم ثبت کنید و با شدت کنترل‌شده ادامه دهید.",
    recoveryReminder = "در صورت درد یا علائم نگران‌کننده تمرین را متوقف کنید و از متخصص کمک بگیرید.",
    motivation = "ثبات در ثبت تمرین مهم است.",
    disclaimer = DEFAULT_WEEKLY_REVIEW_DISCLAIMER,
    warnings = listOf("پاسخ کامل دریافت نشد؛ این مرور فقط یک راهنمای عمومی است."),
)
