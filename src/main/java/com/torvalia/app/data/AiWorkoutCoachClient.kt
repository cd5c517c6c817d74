/*
 * Converts a workout coach request into a JSON object, and turns the AI's reply text back into
 * AiWorkoutCoachAdvice. Serialization is a tree of toJson extensions, one per part of the request,
 * and each writes absent values as JSONObject.NULL. toAdvice parses the reply through shared
 * helpers and takes each field from its preferred keys. When a field is missing or invalid, it
 * falls back to the lenient structured result, to another resolved field or to fixed text. The
 * movement and adjustment helpers return placeholders rather than null, so even a sparse reply
 * yields a complete advice object.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.AiWorkoutCoachAdvice
import com.torvalia.app.domain.AiWorkoutCoachRequest
import com.torvalia.app.domain.AiWorkoutCoachAdjustment
import com.torvalia.app.domain.AiWorkoutCoachExerciseSummary
import com.torvalia.app.domain.AiWorkoutCoachLoadScope
import com.torvalia.app.domain.AiWorkoutCoachMovementInsight
import com.torvalia.app.domain.AiWorkoutCoachMuscleGroup
import com.torvalia.app.domain.AiWorkoutCoachPlanExercise
import com.torvalia.app.domain.AiWorkoutCoachPreferences
import com.torvalia.app.domain.AiWorkoutCoachProfile
import com.torvalia.app.domain.AiWorkoutCoachRecentWorkout
import com.torvalia.app.domain.AiWorkoutCoachSet
import com.torvalia.app.domain.AiWorkoutCoachTodayPlan
import com.torvalia.app.domain.AiWorkoutProgressionDecision
import org.json.JSONArray
import org.json.JSONObject

/**
 * The internal toJson and toAdvice in this file are visible to any implementation in the same
 * module.
 */
interface AiWorkoutCoachClient {
    val isConfigured: Boolean
    suspend fun requestAdvice(request: AiWorkoutCoachRequest): AiWorkoutCoachAdvice
}

/**
 * Used by fallbackCoachAdvice, and by toAdvice whenever the reply has no usable disclaimer.
 */
private const val DEFAULT_COACH_DISCLAIMER =
    "فقط راهنمای عمومی تمرین قدرتی است و جایگزین توصیه پزشکی نیست."

/**
 * org.json removes a key when put receives null, so nullable fields are written as JSONObject.NULL
 * to keep every key present with an explicit null. Lists are rebuilt element by element so that
 * nested items go through their own toJson.
 */
internal fun AiWorkoutCoachRequest.toJson(): JSONObject = JSONObject()
        .put("schemaVersion", schemaVersion)
        .put("profile", profile?.toJson() ?: JSONObject.NULL)
        .put("todayPlan", todayPlan.toJson())
        .put("recentWorkouts", JSONArray().apply { recentWorkouts.forEach { put(it.toJson()) } })
        .put(
            "availableEquipment",
            JSONArray().apply { availableEquipment.forEach { put(it) } }
        )
        .put("preferences", preferences.toJson())
        .put(
            "workout",
            JSONObject()
                .put("completedAtEpochMs", workout.completedAtEpochMs)
                .put("totalCameraCountedReps", workout.totalCameraCountedReps)
                .put("completedSets", workout.completedSets)
                .put("completedReps", workout.completedReps)
                .put("missedSets", workout.missedSets)
                .put("durationMs", workout.durationMs)
                .put("trackingInterruptionCount", workout.trackingInterruptionCount)
                .put("formCueCount", workout.formCueCount)
                .put(
                    "averageTempoRepsPerMinute",
                    workout.averageTempoRepsPerMinute ?: JSONObject.NULL
                )
                .put(
                    "averageRangeOfMotionPercent",
                    workout.averageRangeOfMotionPercent ?: JSONObject.NULL
                )
                .put("averageSymmetryPercent", workout.averageSymmetryPercent ?: JSONObject.NULL)
                .put("fastestRepDurationMs", workout.fastestRepDurationMs ?: JSONObject.NULL)
                .put("slowestRepDurationMs", workout.slowestRepDurationMs ?: JSONObject.NULL)
                .put("sets", JSONArray().apply { workout.sets.forEach { put(it.toJson()) } })
        )
        .put(
            "weekly",
            JSONObject()
                .put("startEpochMs", weekly.startEpochMs)
                .put("endExclusiveEpochMs", weekly.endExclusiveEpochMs)
                .put("plannedDayCount", weekly.plannedDayCount)
                .put("completedPlannedDayCount", weekly.completedPlannedDayCount)
                .put("duePlannedDayCount", weekly.duePlannedDayCount)
                .put("completedDuePlannedDayCount", weekly.completedDuePlannedDayCount)
                .put("totalCompletedEquivalentSets", weekly.totalCompletedEquivalentSets)
                .put(
                    "muscleGroups",
                    JSONArray().apply { weekly.muscleGroups.forEach { put(it.toJson()) } }
                )
        )
        .put("healthConnect", healthConnect?.toJson() ?: JSONObject.NULL)

/**
 * Camera count, actual reps, weight, RIR, rest and per-rep averages may be absent and then appear
 * as explicit nulls, while loadEquipment and loadScope are put as given.
 */
private fun AiWorkoutCoachSet.toJson(): JSONObject = JSONObject()
        .put("exerciseTitle", exerciseTitle)
        .put("exerciseId", exerciseId)
        .put("setNumber", setNumber)
        .put("plannedReps", plannedReps)
        .put("cameraRepsCompleted", cameraRepsCompleted ?: JSONObject.NULL)
        .put("actualReps", actualReps ?: JSONObject.NULL)
        .put("weightKg", weightKg ?: JSONObject.NULL)
        .put("loadEquipment", loadEquipment)
        .put("loadScope", loadScope)
        .put("rir", rir ?: JSONObject.NULL)
        .put("restMs", restMs ?: JSONObject.NULL)
        .put("averageTempoRepsPerMinute", averageTempoRepsPerMinute ?: JSONObject.NULL)
        .put("averageRangeOfMotionPercent", averageRangeOfMotionPercent ?: JSONObject.NULL)
        .put("averageSymmetryPercent", averageSymmetryPercent ?: JSONObject.NULL)
        .put("averageConsistencyPercent", averageConsistencyPercent ?: JSONObject.NULL)
        .put("averageBottomPauseMs", averageBottomPauseMs ?: JSONObject.NULL)
        .put("averageTopPauseMs", averageTopPauseMs ?: JSONObject.NULL)
        .put("completedAtEpochMs", completedAtEpochMs)

/**
 * structuredLimitations goes to the JSONArray collection constructor, while trainingDays is copied
 * entry by entry.
 */
private fun AiWorkoutCoachProfile.toJson(): JSONObject = JSONObject()
        .put("goal", goal)
        .put("experience", experience)
        .put("currentTrainingStatus", currentTrainingStatus ?: JSONObject.NULL)
        .put("trainingDays", JSONArray().apply { trainingDays.forEach { put(it) } })
        .put("targetWeightKg", targetWeightKg ?: JSONObject.NULL)
        .put("trainingPreference", trainingPreference ?: JSONObject.NULL)
        .put("ageYears", ageYears ?: JSONObject.NULL)
        .put("bodyFatPercentage", bodyFatPercentage ?: JSONObject.NULL)
        .put("sessionDurationMinutes", sessionDurationMinutes ?: JSONObject.NULL)
        .put("secondaryGoal", secondaryGoal ?: JSONObject.NULL)
        .put(
            "structuredLimitations",
            JSONArray(structuredLimitations)
        )

private fun AiWorkoutCoachTodayPlan.toJson(): JSONObject = JSONObject()
        .put("dayId", dayId)
        .put("exercises", JSONArray().apply { exercises.forEach { put(it.toJson()) } })

/**
 * repTargets is wrapped by the JSONArray constructor, while sets and reps are put unchanged.
 */
private fun AiWorkoutCoachPlanExercise.toJson(): JSONObject = JSONObject()
        .put("exerciseId", exerciseId)
        .put("title", title)
        .put("sets", sets)
        .put("reps", reps)
        .put("repTargets", JSONArray(repTargets))
        .put("cameraCounted", cameraCounted)

private fun AiWorkoutCoachPreferences.toJson(): JSONObject = JSONObject()
        .put("responseLanguage", responseLanguage)
        .put("voiceGuidanceEnabled", voiceGuidanceEnabled)
        .put("easyPracticeFlowEnabled", easyPracticeFlowEnabled)
        .put("speechSpeed", speechSpeed)

private fun AiWorkoutCoachRecentWorkout.toJson(): JSONObject = JSONObject()
        .put("workoutDayId", workoutDayId)
        .put("completedAtEpochMs", completedAtEpochMs)
        .put("durationMs", durationMs)
        .put("isCompleted", isCompleted)
        .put("plannedSets", plannedSets)
        .put("completedSets", completedSets)
        .put("completedReps", completedReps)
        .put("missedSets", missedSets)
        .put("trackingInterruptionCount", trackingInterruptionCount)
        .put("formCueCount", formCueCount)
        .put("averageTempoRepsPerMinute", averageTempoRepsPerMinute ?: JSONObject.NULL)
        .put("averageRangeOfMotionPercent", averageRangeOfMotionPercent ?: JSONObject.NULL)
        .put("averageSymmetryPercent", averageSymmetryPercent ?: JSONObject.NULL)
        .put("exercises", JSONArray().apply { exercises.forEach { put(it.toJson()) } })

private fun AiWorkoutCoachExerciseSummary.toJson(): JSONObject = JSONObject()
        .put("exerciseTitle", exerciseTitle)
        .put("exerciseId", exerciseId)
        .put("setCount", setCount)
        .put("completedReps", completedReps)
        .put("averageWeightKg", averageWeightKg ?: JSONObject.NULL)
        .put("maximumWeightKg", maximumWeightKg ?: JSONObject.NULL)
        .put("averageRir", averageRir ?: JSONObject.NULL)
        .put("averageTempoRepsPerMinute", averageTempoRepsPerMinute ?: JSONObject.NULL)
        .put("averageRangeOfMotionPercent", averageRangeOfMotionPercent ?: JSONObject.NULL)
        .put("averageSymmetryPercent", averageSymmetryPercent ?: JSONObject.NULL)

private fun AiWorkoutCoachMuscleGroup.toJson(): JSONObject = JSONObject()
        .put("muscle", muscle)
        .put("credits", credits)

/**
 * Fixed advice with no wins, a single watch-out and the default disclaimer; any
 * AiWorkoutCoachAdvice parameters not named here keep their declared defaults.
 */
internal fun fallbackCoachAdvice(): AiWorkoutCoachAdvice = AiWorkoutCoachAdvice(
    headline = "اطلاعات کافی برای پاسخ دقیق در دسترس نیست.",
    wins = emptyList(),
    nextSession = "جلسه بعدی را با شدت کنترل‌شده و ثبت دقیق ادامه دهید.",
    watchOuts = listOf("داده کافی برای تحلیل دقیق پیشرفت در دسترس نیست."),
    disclaimer = DEFAULT_COACH_DISCLAIMER
)

/**
 * parseAiResponseObject supplies the JSON object, and lenientAiStructuredResult supplies the
 * structured fields used as fallbacks. Each headline-style field tries its listed keys through
 * aiText with a length cap, then the structured value, then fixed text; for example, a reply with
 * no nextSession or next_session and no nextActions gets the fixed next-session sentence.
 */
internal fun String.toAdvice(): AiWorkoutCoachAdvice {
    val json = parseAiResponseObject(this)
    val structured = lenientAiStructuredResult(json)
    val headline = json.aiText("headline", "summary", maxLength = 140)
        ?: structured.summary
    // With no usable wins, the list holds just the structured summary rather than being empty.
    val wins = json.coachTextArray("wins").ifEmpty { listOf(structured.summary) }
    val nextSession = json.aiText("nextSession", "next_session", maxLength = 240)
        ?: structured.nextActions.firstOrNull()
        ?: "جلسه بعدی را با شدت کنترل‌شده و ثبت دقیق ادامه دهید."
    val watchOuts = json.coachTextArray("watchOuts", "watch_outs").ifEmpty {
        structured.warnings
    }
    val disclaimer = json.aiText("disclaimer", maxLength = 240)
        ?: DEFAULT_COACH_DISCLAIMER
    // nextSessionPriority falls back to the already resolved nextSession, and
    // performanceChangeReason falls back to structured.reason, so both of those values must be
    // computed first.
    return AiWorkoutCoachAdvice(
        headline = headline,
        wins = wins,
        nextSession = nextSession,
        watchOuts = watchOuts,
        disclaimer = disclaimer,
        summary = structured.summary,
        nextActions = structured.nextActions,
        reason = structured.reason,
        warnings = structured.warnings,
        exerciseAlternatives = structured.exerciseAlternatives,
        confidence = structured.confidence,
        performanceChangeReason = json.aiText(
            "performance_change_reason",
            "performanceChangeReason",
            maxLength = 500
        ) ?: structured.reason,
        improvedMovement = json.optionalMovementInsight("improved_movement"),
        attentionMovement = json.optionalMovementInsight("attention_movement"),
        nextSessionPriority = json.aiText(
            "next_session_priority",
            "nextSessionPriority",
            maxLength = 240
        ) ?: nextSession,
        adjustment = json.optionalAdjustment()
    )
}

/**
 * A missing object yields a placeholder insight with a null id; a present object keeps whichever
 * fields pass validation and fills the rest with the same placeholder texts.
 */
private fun JSONObject.optionalMovementInsight(key: String): AiWorkoutCoachMovementInsight {
    val value = optJSONObject(key)
    val noData = "داده کافی برای مقایسه این حرکت در دسترس نیست."
    if (value == null) return AiWorkoutCoachMovementInsight(
        exerciseId = null,
        title = "حرکت مشخصی قابل مقایسه نیست",
        evidence = noData
    )
    return AiWorkoutCoachMovementInsight(
        exerciseId = value.optionalExerciseId("exercise_id", "exerciseId"),
        title = value.aiText("title", maxLength = 100) ?: "حرکت مشخصی قابل مقایسه نیست",
        evidence = value.aiText("evidence", maxLength = 260) ?: noData
    )
}

/**
 * Without an adjustment object, the default is returned. fromWire receives an empty string when
 * decision or load scope is missing, and any exception it throws becomes REPEAT or NOT_APPLICABLE.
 * Load must be 0 to 1000 kg, reps 1 to 100 under the reps key only, and rest 0 to 600 seconds
 * under either key.
 */
private fun JSONObject.optionalAdjustment(): AiWorkoutCoachAdjustment {
    val value = optJSONObject("adjustment") ?: return defaultCoachAdjustment()
    val decision = runCatching {
        AiWorkoutProgressionDecision.fromWire(value.aiText("decision", maxLength = 16) ?: "")
    }.getOrDefault(AiWorkoutProgressionDecision.REPEAT)
    val scope = runCatching {
        AiWorkoutCoachLoadScope.fromWire(value.aiText("load_scope", "loadScope", maxLength = 20) ?: "")
    }.getOrDefault(AiWorkoutCoachLoadScope.NOT_APPLICABLE)
    return AiWorkoutCoachAdjustment(
        decision = decision,
        exerciseId = value.optionalExerciseId("exercise_id", "exerciseId"),
        title = value.aiText("title", maxLength = 100) ?: "حرکت مشخصی تعیین نشده است",
        loadKg = value.optionalNumber("load_kg", "loadKg", 0.0, 1_000.0),
        loadScope = scope,
        reps = value.optionalInt("reps", 1, 100),
        restSeconds = value.optionalInt("rest_seconds", "restSeconds", 0, 600),
        reason = value.aiText("reason", maxLength = 240)
            ?: "داده کافی برای تغییر مشخص وجود ندارد."
    )
}

/**
 * Accepts only 3 to 64 lowercase letters, digits or underscores, so "bench_press" passes and
 * "Bench-Press" becomes null.
 */
private fun JSONObject.optionalExerciseId(vararg keys: String): String? =
    aiText(*keys, maxLength = 64)?.takeIf { it.matches(Regex("[a-z0-9_]{3,64}")) }

/**
 * The primary key wins when it holds a finite number in range; otherwise the secondary key is
 * tried. With a range of 0 to 1000, load_kg 1500 and loadKg 80 give 80, and a numeric string such
 * as "80" is not a Number, so it is ignored.
 */
private fun JSONObject.optionalNumber(
    primary: String,
    secondary: String,
    minimum: Double,
    maximum: Double
): Double? {
    fun valid(value: Double): Boolean =
        value.isFinite() && value in minimum..maximum
    val primaryValue = (opt(primary) as? Number)?.toDouble()
        ?.takeIf(::valid)
    if (primaryValue != null) return primaryValue
    return (opt(secondary) as? Number)?.toDouble()?.takeIf(::valid)
}

// Accepts only finite whole numbers within the given range.
private fun JSONObject.optionalInt(primary: String, minimum: Int, maximum: Int): Int? =
    (opt(primary) as? Number)?.toDouble()
        ?.takeIf(Double::isFinite)
        ?.toInt()
        ?.takeIf { (opt(primary) as Number).toDouble() == it.toDouble() && it in minimum..maximum }

/**
 * Applies the single-key check to each key in turn; for example, rest_seconds 90.5 fails the
 * whole-number test, so restSeconds 90 is used instead.
 */
private fun JSONObject.optionalInt(
    primary: String,
    secondary: String,
    minimum: Int,
    maximum: Int
): Int? = optionalInt(primary, minimum, maximum)
    ?: optionalInt(secondary, minimum, maximum)

/**
 * A missing array yields an empty list, which toAdvice then replaces with its fallbacks.
 */
private fun JSONObject.coachTextArray(vararg keys: String): List<String> = aiArray(*keys)
    ?.let { array ->
        buildList {
            // Only the first three entries are inspected before blank or over-240-character ones
            // are dropped, so five entries with a blank second one give two items.
            repeat(minOf(array.length(), 3)) { index ->
                array.optString(index, "").trim()
                    .takeIf { it.isNotBlank() && it.length <= 240 }
                    ?.let(::add)
            }
        }
    }
    ?: emptyList()

/**
 * Shares its title and reason texts with the per-field fallbacks in optionalAdjustment, so a
 * missing adjustment object and an empty one get the same title and reason.
 */
private fun defaultCoachAdjustment(): AiWorkoutCoachAdjustment = AiWorkoutCoachAdjustment(
    decision = AiWorkoutProgressionDecision.REPEAT,
    exerciseId = null,
    title = "حرکت مشخصی تعیین نشده است",
    loadKg = null,
    loadScope = AiWorkoutCoachLoadScope.NOT_APPLICABLE,
    reps = null,
    restSeconds = null,
    reason = "داده کافی برای تغییر مشخص وجود ندارد."
)
