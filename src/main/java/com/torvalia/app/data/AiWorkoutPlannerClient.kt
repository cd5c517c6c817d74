/*
 * Turns workout-planner requests into JSON bodies, sends them through the client held in openAi,
 * and converts the JSON replies back into typed planner and chat responses. generate and chat
 * share one shape: a configuration check, the network call, a parse whose failure is replaced by a
 * locally built fallback answer, and a catch chain that rethrows cancellation and this class's own
 * exception while wrapping every other error in AiWorkoutPlannerClientException. The parsers clamp
 * counts, lengths and numbers, so malformed or oversized replies shrink to bounded data. A
 * generate reply with no usable day is rejected, which sends generate to its fallback.
 */
package com.torvalia.app.data

import android.content.Context
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every failure from generate and chat, other than cancellation, reaches callers as AiWorkoutPlannerClientException.
 */
class AiWorkoutPlannerClient(
    context: Context,
) {
    private val openAi = OpenAiDirectHttpClient(context)

    /**
     * generate and chat both throw at once when this returns false, before any request body is
     * built.
     */
    fun isConfigured(): Boolean = openAi.isConfigured()

    suspend fun generate(request: AiWorkoutPlannerRequest): AiWorkoutPlannerResponse {
        // Fails before any JSON is built or sent; the message is a fixed localized string.
        if (!isConfigured()) {
            throw AiWorkoutPlannerClientException("برای استفاده از برنامه‌ریز هوشمند وارد حساب WellO شوید.")
        }

        return try {
            val json = openAi.postWorkoutPlanner(request.toJson())
            // A reply that parses into nothing usable, such as one whose days all fail validation,
            // does not surface as an error: runCatching swaps it for fallbackPlannerResponse,
            // which is built from the request's own routine.
            runCatching { parseResponse(json) }
                .getOrElse { fallbackPlannerResponse(request) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: AiWorkoutPlannerClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiWorkoutPlannerClientException(
                error.message ?: "برنامه‌ریز هوشمند موقتاً در دسترس نیست.",
            )
        } catch (_: Throwable) {
            throw AiWorkoutPlannerClientException(
                "برنامه حرفه‌ای ساخته نشد. اتصال سرویس را بررسی کنید و دوباره تلاش کنید.",
            )
        }
    }

    /**
     * Same guard, call and error mapping as generate, but an unparsable reply becomes the fixed
     * questions-phase fallback rather than one built from the request.
     */
    suspend fun chat(request: AiWorkoutPlannerChatRequest): AiWorkoutPlannerChatResponse {
        if (!isConfigured()) {
            throw AiWorkoutPlannerClientException("برای استفاده از برنامه‌ریز هوشمند وارد حساب WellO شوید.")
        }

        return try {
            val json = openAi.postWorkoutPlannerChat(request.toChatJson())
            runCatching { parseChatResponse(json) }
                .getOrElse { fallbackPlannerChatResponse() }
        } catch (error: CancellationException) {
            throw error
        } catch (error: AiWorkoutPlannerClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiWorkoutPlannerClientException(
                error.message ?: "پاسخ گفت‌وگوی برنامه‌ریز آماده نشد.",
            )
        } catch (_: Throwable) {
            throw AiWorkoutPlannerClientException(
                "پاسخ گفت‌وگوی برنامه‌ریز آماده نشد؛ اتصال سرویس را بررسی کنید.",
            )
        }
    }

    /**
     * Builds the generate body. planningContext is re-parsed from its string form, so its toString
     * must yield a JSON object or the JSONObject constructor throws; generate's generic clause
     * then reports that failure. requestNote carries the combined text from plannerPromptNote, not
     * the raw note.
     */
    private fun AiWorkoutPlannerRequest.toJson(): JSONObject = JSONObject()
        .put("schemaVersion", 1)
        .put("profile", profile.toJson())
        .put("currentRoutine", currentRoutine.toJson())
        .put("recentWorkouts", JSONArray().also { array -> recentWorkouts.forEach { array.put(it.toJson()) } })
        .put("muscleCoverage", JSONArray().also { array -> muscleCoverage.forEach { array.put(it.toJson()) } })
        .put("planningContext", JSONObject(planningContext.toString()))
        .put("requestNote", plannerPromptNote(this))

    /**
     * Builds the chat body with hard caps: the message and each history text are cut to 1200
     * characters, only the last 12 history entries are sent, and at most the first 60 catalog
     * exercises go out, so a long conversation or catalog cannot grow the payload without bound. A
     * missing date context or draft plan is written as JSON null rather than omitted.
     */
    internal fun AiWorkoutPlannerChatRequest.toChatJson(): JSONObject = JSONObject()
        .put("schemaVersion", 1)
        .put("message", message.take(1200))
        .put("history", JSONArray().also { array ->
            history.takeLast(12).forEach { message ->
                array.put(JSONObject()
                    .put("role", message.role)
                    .put("text", message.text.take(1200))
                )
            }
        })
        .put("profile", planner.profile.toJson())
        .put("currentRoutine", planner.currentRoutine.toJson())
        .put("recentWorkouts", JSONArray().also { array -> planner.recentWorkouts.forEach { array.put(it.toJson()) } })
        .put("muscleCoverage", JSONArray().also { array -> planner.muscleCoverage.forEach { array.put(it.toJson()) } })
        .put("planningContext", JSONObject(planner.planningContext.toString()))
        .put("currentDateContext", planner.currentDateContext?.toJson() ?: JSONObject.NULL)
        .put("draftPlan", draftPlan?.toJson() ?: JSONObject.NULL)
        .put("appExerciseCatalog", JSONArray().also { array ->
            appExerciseCatalog.take(60).forEach { exercise ->
                array.put(JSONObject()
                    .put("id", exercise.id)
                    .put("title", exercise.title)
                    .put("aliases", JSONArray(exercise.aliases))
                )
            }
        })

    /**
     * Uses the same field names that parseChatPlan reads, so a draft plan is sent back in the
     * shape in which it was parsed; a missing exerciseId becomes JSON null.
     */
    private fun AiWorkoutPlannerChatPlan.toJson(): JSONObject = JSONObject()
        .put("headline", headline)
        .put("rationale", JSONArray(rationale))
        .put("days", JSONArray().also { array ->
            days.forEach { day ->
                array.put(JSONObject()
                    .put("dayId", day.dayId)
                    .put("focus", day.focus)
                    .put("exercises", JSONArray().also { exercises ->
                        day.exercises.forEach { exercise ->
                            exercises.put(JSONObject()
                                .put("exerciseId", exercise.exerciseId ?: JSONObject.NULL)
                                .put("exerciseName", exercise.exerciseName)
                                .put("sets", exercise.sets)
                                .put("reps", exercise.reps)
                                .put("repTargets", JSONArray(exercise.repTargets))
                            )
                        }
                    })
                )
            }
        })

    /**
     * Puts the date context first (the request's own, or currentAiDateContext when absent), then a
     * non-blank request note after a blank line, and cuts the whole text to 500 characters. A long
     * note is therefore truncated at its end, while the date text survives unless it alone exceeds
     * the limit.
     */
    private fun plannerPromptNote(request: AiWorkoutPlannerRequest): String =
        listOfNotNull(
            (request.currentDateContext ?: currentAiDateContext()).toCompactPrompt(),
            request.requestNote?.takeIf(String::isNotBlank)
        ).joinToString("\n\n").take(500)

    /**
     * Nullable profile fields are written as JSON null so every key is present in the body; list
     * fields are wrapped in JSON arrays.
     */
    private fun AiWorkoutPlannerProfile.toJson(): JSONObject = JSONObject()
        .put("goal", goal)
        .put("experience", experience)
        .put("currentTrainingStatus", currentTrainingStatus ?: JSONObject.NULL)
        .put("trainingDays", JSONArray(trainingDays))
        .put("equipment", JSONArray(equipment))
        .put("targetWeightKg", targetWeightKg ?: JSONObject.NULL)
        .put("limitations", limitations ?: JSONObject.NULL)
        .put("ageYears", ageYears ?: JSONObject.NULL)
        .put("bodyFatPercentage", bodyFatPercentage ?: JSONObject.NULL)
        .put("sessionDurationMinutes", sessionDurationMinutes ?: JSONObject.NULL)
        .put("secondaryGoal", secondaryGoal ?: JSONObject.NULL)
        .put("structuredLimitations", JSONArray(structuredLimitations))

    /**
     * Unlike the chat plan serializer, exerciseId is written as given with no null substitution,
     * and days carry no focus text.
     */
    private fun AiWorkoutPlannerRoutineContext.toJson(): JSONObject = JSONObject()
        .put("selectedDayId", selectedDayId)
        .put("days", JSONArray().also { array ->
            days.forEach { day ->
                array.put(JSONObject()
                    .put("dayId", day.dayId)
                    .put("exercises", JSONArray().also { exercises ->
                        day.exercises.forEach { exercise ->
                            exercises.put(JSONObject()
                                .put("exerciseId", exercise.exerciseId)
                                .put("sets", exercise.sets)
                                .put("reps", exercise.reps)
                                .put("repTargets", JSONArray(exercise.repTargets))
                            )
                        }
                    })
                )
            }
        })

    private fun AiAssistantRecentWorkout.toJson(): JSONObject = JSONObject()
        .put("dayId", dayId)
        .put("completedAtEpochMs", completedAtEpochMs)
        .put("plannedSets", plannedSets)
        .put("loggedSets", loggedSets)
        .put("completedReps", completedReps)
        .put("isCompleted", isCompleted)

    private fun AiWorkoutPlannerMuscleCoverage.toJson(): JSONObject = JSONObject()
        .put("muscle", muscle)
        .put("recentEquivalentSets", recentEquivalentSets)
        .put("recentSetCount", recentSetCount)
        .put("lastTrainedAtEpochMs", lastTrainedAtEpochMs ?: JSONObject.NULL)
        .put("status", status)

    /**
     * Validates a planner reply. Headline and rationale fall back to fixed text, and coverage and
     * warnings may end up empty, but a reply without at least one usable day throws, which
     * generate turns into its fallback response.
     */
    internal fun parseResponse(response: JSONObject): AiWorkoutPlannerResponse {
        val payload = response.unwrapAiResponseObject()
        val headline = payload.aiText("headline", "summary", "answer", maxLength = 160)
            ?: "\u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0631 \u0627\u0633\u0627\u0633 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062b\u0628\u062a\u200c\u0634\u062f\u0647"
        // When no rationale item survives, the headline stands in, so the list is never empty.
        val rationale = payload.optionalPlannerTextArray(
            "rationale",
            maximum = 5,
            itemMaximum = 240
        ).ifEmpty { listOf(headline) }
        // Reads at most 20 coverage entries. requiredPlannerText throws on a blank or too-long
        // muscle (over 64) or reason (over 220), and runCatching turns that into a skipped entry,
        // so one bad item does not reject the reply. An action outside the four allowed words
        // makes let return null, and that entry is dropped the same way.
        val coverage = buildList<AiWorkoutPlannerCoverage> {
            val array = payload.optJSONArray("coverage")
            if (array != null) {
                for (index in 0 until minOf(array.length(), 20)) {
                    // Entries that are not objects or carry invalid text are skipped
                    runCatching {
                        val item = array.getJSONObject(index)
                        // Action is checked first, so an entry whose action is, for example,
                        // "boost" is dropped without reading its muscle or reason.
                        item.requiredPlannerText("action", 20)
                            .takeIf { it in setOf("increase", "maintain", "recover", "deprioritize") }
                            ?.let { action ->
                                AiWorkoutPlannerCoverage(
                                    muscle = item.requiredPlannerText("muscle", 64),
                                    action = action,
                                    reason = item.requiredPlannerText("reason", 220)
                                )
                            }
                    }.getOrNull()?.let { add(it) }
                }
            }
        }
        val days = parsePlannerDays(payload)
        // The message is an internal code; within generate, runCatching catches this exception and
        // returns fallbackPlannerResponse instead.
        if (days.isEmpty()) throw AiWorkoutPlannerClientException("days_missing")
        // At most four warnings are read, and items that are blank or over 220 characters are
        // dropped.
        val warnings = payload.optionalPlannerTextArray("warnings", maximum = 4, itemMaximum = 220)
        // A disclaimer that is blank after trimming or longer than 300 characters is replaced by
        // the default rather than shortened.
        val disclaimer = payload.optString(
            "disclaimer",
            DEFAULT_PLANNER_DISCLAIMER
        ).trim().takeIf { it.isNotBlank() && it.length <= 300 }
            ?: DEFAULT_PLANNER_DISCLAIMER
        return AiWorkoutPlannerResponse(
            headline = headline,
            rationale = rationale,
            coverage = coverage,
            days = days,
            warnings = warnings,
            disclaimer = disclaimer
        )
    }

    /**
     * Normalizes a chat reply. The phase must be one of three words, and it is forced back to
     * questions when no valid plan comes with it; a plan sent with the questions phase is
     * discarded. Worked case: phase "plan" with a plan whose days all fail parsing gives plan null
     * and resolvedPhase "questions", plus the default question when the reply had none.
     */
    internal fun parseChatResponse(response: JSONObject): AiWorkoutPlannerChatResponse {
        val payload = response.unwrapAiResponseObject()
        // Compared after trimming and lowercasing, so " Plan " counts as plan; any other value,
        // including a missing key, becomes questions.
        val phase = payload.optString("phase", "questions").trim().lowercase()
            .takeIf { it in setOf("questions", "plan", "confirmation") } ?: "questions"
        // The first non-blank of message, summary and answer wins and is cut to 1200 characters;
        // when all three are blank, the fixed empty-reply message is used.
        val overview = sequenceOf("message", "summary", "answer")
            .map { payload.optString(it, "").trim() }
            .firstOrNull(String::isNotBlank)
            .orEmpty()
            .take(1200)
            .ifBlank { WORKOUT_PLANNER_EMPTY_MESSAGE }
        // Only the first three array slots are read; blank or over-long questions are dropped
        // rather than shortened, so fewer than three may remain.
        val questions = payload.optionalPlannerTextArray("questions", maximum = 3, itemMaximum = 220)
        // A plan that fails parseChatPlan becomes null instead of failing the whole reply.
        val plan = payload.optJSONObject("plan")?.let { runCatching { parseChatPlan(it) }.getOrNull() }
            ?.takeIf { phase != "questions" }
        val resolvedPhase = if (phase == "questions" || plan == null) "questions" else phase
        // Reads up to 20 entries; an entry that is not an object, or that lacks a dayId or a name,
        // is skipped.
        val unresolvedExercises = buildList<AiWorkoutPlannerUnresolvedExercise> {
            val array = payload.optJSONArray("unresolvedExercises")
            if (array != null) {
                for (index in 0 until minOf(array.length(), 20)) {
                    val item = array.optJSONObject(index) ?: continue
                    val dayId = item.aiText("dayId", maxLength = 32) ?: continue
                    val name = item.aiText("name", "exerciseName", maxLength = 100) ?: continue
                    // A missing or negative exerciseIndex becomes 0 (default -1, then
                    // coerceAtLeast(0)), so such an entry points at the day's first exercise.
                    add(AiWorkoutPlannerUnresolvedExercise(
                        dayId = dayId,
                        exerciseIndex = item.optInt("exerciseIndex", -1).coerceAtLeast(0),
                        name = name,
                        alternativeExerciseIds = item.aiArray("alternativeExerciseIds", "alternative_exercise_ids")
                            ?.let { alternatives ->
                                (0 until minOf(alternatives.length(), 4)).mapNotNull {
                                    // Blank alternatives are removed after the four-slot cut, so
                                    // four slots with one blank one yield three ids.
                                    alternatives.optString(it, "").takeIf(String::isNotBlank)
                                }
                            }
                            .orEmpty()
                    ))
                }
            }
        }
        // Unlike parseResponse, the disclaimer here is neither trimmed nor length-checked; it is
        // replaced only when blank.
        return AiWorkoutPlannerChatResponse(
            phase = resolvedPhase,
            message = overview,
            questions = if (resolvedPhase == "questions" && questions.isEmpty()) {
                // A questions-phase reply always carries at least one question; this default is
                // used when the reply sent none.
                listOf(WORKOUT_PLANNER_DEFAULT_QUESTION)
            } else {
                questions
            },
            plan = plan,
            unresolvedExercises = unresolvedExercises,
            disclaimer = payload.optString(
                "disclaimer",
                DEFAULT_PLANNER_DISCLAIMER
            ).takeIf(String::isNotBlank) ?: DEFAULT_PLANNER_DISCLAIMER
        )
    }

    /**
     * Returned by chat when the reply cannot be parsed; its values match what parseChatResponse
     * builds from a payload that has none of the expected keys.
     */
    internal fun fallbackPlannerChatResponse(): AiWorkoutPlannerChatResponse =
        AiWorkoutPlannerChatResponse(
            phase = "questions",
            message = WORKOUT_PLANNER_EMPTY_MESSAGE,
            questions = listOf(
                WORKOUT_PLANNER_DEFAULT_QUESTION
            ),
            plan = null,
            unresolvedExercises = emptyList(),
            disclaimer = DEFAULT_PLANNER_DISCLAIMER
        )

    /**
     * Reads at most 7 days and 8 exercises per day. A day with no dayId, no exercises array or no
     * surviving exercise is skipped, and the method throws when days is missing or no day remains;
     * parseChatResponse catches both cases and drops the plan. Unlike parsePlannerDays, exercises
     * need only a name, and dayIds are neither lowercased, pattern-checked nor deduplicated.
     */
    private fun parseChatPlan(value: JSONObject): AiWorkoutPlannerChatPlan {
        val dayArray = value.optJSONArray("days") ?: throw AiWorkoutPlannerClientException("days_missing")
        val days = buildList<AiWorkoutPlannerChatDay> {
            for (dayIndex in 0 until minOf(dayArray.length(), 7)) {
                val day = dayArray.optJSONObject(dayIndex) ?: continue
                val dayId = day.aiText("dayId", "day_id", maxLength = 32) ?: continue
                val exerciseArray = day.optJSONArray("exercises") ?: continue
                val exercises = buildList<AiWorkoutPlannerChatExercise> {
                    for (exerciseIndex in 0 until minOf(exerciseArray.length(), 8)) {
                        val exercise = exerciseArray.optJSONObject(exerciseIndex) ?: continue
                        // exerciseId is optional: JSON null, a missing key, or a value that fails
                        // the pattern gives null rather than skipping the exercise. The value is
                        // trimmed but not lowercased, so "Bench_Press" fails the pattern and the
                        // exercise keeps only its name.
                        val exerciseId = exercise.opt("exerciseId")
                            ?.takeIf { it != JSONObject.NULL }
                            ?.toString()?.trim()
                            ?.takeIf { it.matches(Regex("[a-z][a-z0-9_]{2,63}")) }
                        // The name falls back to the id, and an exercise with neither is skipped.
                        val name = exercise.aiText("exerciseName", "name", maxLength = 100)
                            ?: exerciseId
                            ?: continue
                        // optInt also reads numeric strings, and a missing or unreadable value
                        // uses the default; the result is clamped, so sets 0 becomes 1 and 15
                        // becomes 10.
                        val sets = exercise.optInt("sets", 3).coerceIn(1, 10)
                        val reps = exercise.optInt("reps", 8).coerceIn(1, 100)
                        // Targets are kept only when every set has a valid value
                        val targets = exercise.aiArray("repTargets", "rep_targets")
                            ?.takeIf { it.length() == sets }
                            ?.let { array ->
                                (0 until array.length())
                                    .map { array.optInt(it, 0) }
                                    .filter { it in 1..100 }
                                    .takeIf { it.size == array.length() }
                            }
                            .orEmpty()
                        // repTargets stays empty unless the target array length equals the clamped
                        // sets count and every value lies in 1..100; with sets 15 clamped to 10, a
                        // 15-item target array is discarded.
                        add(AiWorkoutPlannerChatExercise(
                            exerciseId = exerciseId,
                            exerciseName = name,
                            sets = sets,
                            reps = reps,
                            repTargets = targets
                        ))
                    }
                }
                // Days whose exercises were all skipped are left out, so the plan never holds an
                // empty day.
                if (exercises.isEmpty()) continue
                add(AiWorkoutPlannerChatDay(
                    dayId = dayId,
                    focus = day.aiText("focus", "summary", maxLength = 160) ?: "\u062a\u0645\u0631\u06cc\u0646 \u0639\u0645\u0648\u0645\u06cc",
                    exercises = exercises
                ))
            }
        }
        if (days.isEmpty()) throw AiWorkoutPlannerClientException("days_missing")
        // Headline and rationale get fixed localized defaults, so only the days can make a plan
        // fail.
        return AiWorkoutPlannerChatPlan(
            headline = value.aiText("headline", "summary", maxLength = 160)
                ?: "\u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u0628\u0631\u0646\u0627\u0645\u0647",
            rationale = value.optionalPlannerTextArray("rationale", maximum = 5, itemMaximum = 240).ifEmpty {
                listOf("\u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0631 \u0627\u0633\u0627\u0633 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062b\u0628\u062a\u200c\u0634\u062f\u0647 \u0622\u0645\u0627\u062f\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a.")
            },
            days = days
        )
    }

    /**
     * Parses days for generate under stricter rules than parseChatPlan. Each of up to 7 entries
     * takes its id from dayId (lowercased and pattern-checked), or else the weekday name at its
     * array position, so a third entry without a valid id becomes "wednesday". Later entries that
     * repeat an id are dropped, and exercises must carry a valid id. A missing days array yields
     * an empty list, which parseResponse rejects.
     */
    private fun parsePlannerDays(value: JSONObject): List<AiWorkoutPlannerDay> {
        val dayArray = value.optJSONArray("days") ?: return emptyList()
        val fallbackDayIds = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
        return buildList<AiWorkoutPlannerDay> {
            for (weekdayIndex in 0 until minOf(dayArray.length(), 7)) {
                val day = dayArray.optJSONObject(weekdayIndex) ?: continue
                // Fallback ids can collide with explicit ones: if entry 0 has dayId "tuesday" and
                // entry 1 has none, both map to "tuesday", and the duplicate check below drops
                // entry 1.
                val dayId = day.aiText("dayId", "day_id", maxLength = 32)
                    ?.lowercase()
                    ?.takeIf { it.matches(Regex("[a-z][a-z0-9_]{2,31}")) }
                    ?: fallbackDayIds.getOrNull(weekdayIndex)
                    ?: continue
                // Only the first day with a given id is kept
                if (any { it.dayId == dayId }) continue
                val exerciseArray = day.optJSONArray("exercises") ?: continue
                val exercises = buildList<AiAssistantRoutineExercise> {
                    for (exerciseIndex in 0 until minOf(exerciseArray.length(), 8)) {
                        val exercise = exerciseArray.optJSONObject(exerciseIndex) ?: continue
                        // Unlike the chat parser, an exercise without a valid id is skipped
                        // entirely, because there is no name to fall back on. The id is lowercased
                        // before the pattern check, so "Bench_Press" is accepted as "bench_press".
                        val id = exercise.aiText("exerciseId", "exercise_id", maxLength = 64)
                            ?.lowercase()
                            ?.takeIf { it.matches(Regex("[a-z][a-z0-9_]{2,63}")) }
                            ?: continue
                        // Only real JSON numbers count here: a string such as "4" falls back to
                        // the default 3, unlike optInt in parseChatPlan. toInt truncates
                        // fractions, so 3.7 becomes 3.
                        val sets = (exercise.opt("sets") as? Number)?.toInt()?.coerceIn(1, 10) ?: 3
                        val reps = (exercise.opt("reps") as? Number)?.toInt()?.coerceIn(1, 100) ?: 8
                        // All-or-nothing, as in parseChatPlan: a length mismatch with sets, or any
                        // non-numeric or out-of-range target, gives an empty list.
                        val targets = exercise.aiArray("repTargets", "rep_targets")
                            ?.let { array ->
                                if (array.length() != sets) {
                                    emptyList()
                                } else {
                                    (0 until array.length())
                                        .mapNotNull { (array.opt(it) as? Number)?.toInt()?.takeIf { target -> target in 1..100 } }
                                        .takeIf { it.size == array.length() }
                                        .orEmpty()
                                }
                            }
                            .orEmpty()
                        add(AiAssistantRoutineExercise(id, sets, reps, targets))
                    }
                }
                if (exercises.isEmpty()) continue
                add(AiWorkoutPlannerDay(
                    dayId = dayId,
                    focus = day.aiText("focus", "summary", maxLength = 160) ?: "\u062a\u0645\u0631\u06cc\u0646 \u0639\u0645\u0648\u0645\u06cc",
                    exercises = exercises
                ))
            }
        }
    }

    /**
     * Builds a local answer from the request when the reply was unusable. It takes up to 7 routine
     * days that have a non-blank id and at least one exercise, keeps at most 8 exercises for each,
     * and gives every kept day the same fixed focus text.
     */
    internal fun fallbackPlannerResponse(request: AiWorkoutPlannerRequest): AiWorkoutPlannerResponse {
        val existingDays = request.currentRoutine.days
            .filter { it.dayId.isNotBlank() && it.exercises.isNotEmpty() }
            .take(7)
            .map { day ->
                AiWorkoutPlannerDay(
                    dayId = day.dayId,
                    focus = "\u0627\u062f\u0627\u0645\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u062b\u0628\u062a\u200c\u0634\u062f\u0647",
                    exercises = day.exercises.take(8)
                )
            }
        // With no usable routine day, a single "monday" day with one push_up exercise of 2 sets of
        // 8 reps is used, so the response always has at least one day, as parseResponse also
        // requires.
        val days = existingDays.ifEmpty {
            listOf(
                AiWorkoutPlannerDay(
                    dayId = "monday",
                    focus = "\u062a\u0645\u0631\u06cc\u0646 \u067e\u0627\u06cc\u0647 \u0628\u0627 \u0648\u0632\u0646 \u0628\u062f\u0646",
                    exercises = listOf(AiAssistantRoutineExercise("push_up", 2, 8, listOf(8, 8)))
                )
            )
        }
        // Coverage stays empty, and the headline, rationale and warnings are fixed localized
        // texts.
        return AiWorkoutPlannerResponse(
            headline = "\u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u0645\u062d\u0627\u0641\u0638\u0647\u200c\u06a9\u0627\u0631\u0627\u0646\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646",
            rationale = listOf(
                "\u067e\u0627\u0633\u062e \u0647\u0648\u0634\u0645\u0646\u062f \u06a9\u0627\u0645\u0644 \u0646\u0628\u0648\u062f\u061b \u06cc\u06a9 \u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u0645\u062d\u062f\u0648\u062f \u0648 \u0642\u0627\u0628\u0644 \u0628\u0627\u0632\u0628\u06cc\u0646\u06cc \u0622\u0645\u0627\u062f\u0647 \u0634\u062f."
            ),
            coverage = emptyList(),
            days = days,
            warnings = listOf("\u0642\u0628\u0644 \u0627\u0632 \u0627\u062c\u0631\u0627\u060c \u062d\u0631\u06a9\u062a\u200c\u0647\u0627 \u0648 \u062a\u062c\u0647\u06cc\u0632\u0627\u062a \u0631\u0627 \u0628\u0627 \u0634\u0631\u0627\u06cc\u0637 \u062e\u0648\u062f \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f."),
            disclaimer = DEFAULT_PLANNER_DISCLAIMER
        )
    }

    /**
     * Throws rather than returning null, so a missing or too-long field aborts the whole coverage
     * entry; within parseResponse its message is discarded by the surrounding runCatching.
     */
    private fun JSONObject.requiredPlannerText(key: String, maximum: Int): String {
        val value = optString(key, "").trim()
        if (value.isBlank() || value.length > maximum) {
            throw AiWorkoutPlannerClientException("\u067e\u0627\u0633\u062e \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a.")
        }
        return value
    }

    /**
     * Reads at most maximum slots and drops trimmed items that are blank or longer than
     * itemMaximum rather than shortening them. For example, maximum 3 over five items with one
     * blank among the first three gives two. A missing key gives an empty list.
     */
    private fun JSONObject.optionalPlannerTextArray(
        key: String,
        maximum: Int,
        itemMaximum: Int
    ): List<String> = optJSONArray(key)?.run {
        buildList {
            for (index in 0 until minOf(length(), maximum)) {
                optString(index, "").trim()
                    .takeIf { it.isNotBlank() && it.length <= itemMaximum }
                    ?.let(::add)
            }
        }
    }.orEmpty()
}

/**
 * Added by parseChatResponse when a questions-phase reply carried no questions, and also used by
 * the chat fallback.
 */
private const val WORKOUT_PLANNER_DEFAULT_QUESTION = "\u0628\u0631\u0627\u06cc \u062a\u0646\u0638\u06cc\u0645 \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0647\u062f\u0641 \u06cc\u0627 \u0631\u0648\u0632\u0647\u0627\u06cc \u062a\u0645\u0631\u06cc\u0646 \u0631\u0627 \u06a9\u0648\u062a\u0627\u0647 \u0645\u0634\u062e\u0635 \u0645\u06cc\u200c\u06a9\u0646\u06cc\u062f\u061f"
/**
 * Used as the chat message when message, summary and answer are all blank, and also by the chat
 * fallback.
 */
private const val WORKOUT_PLANNER_EMPTY_MESSAGE = "\u067e\u0627\u0633\u062e \u06a9\u0648\u062a\u0627\u0647 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f\u061b \u0647\u062f\u0641 \u06cc\u0627 \u062a\u063a\u06cc\u06cc\u0631 \u0645\u0648\u0631\u062f\u0646\u0638\u0631 \u062f\u0631 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0631\u0627 \u06a9\u0648\u062a\u0627\u0647 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f."
/**
 * Default disclaimer for planner and chat replies whenever theirs is missing or rejected, and for
 * both fallback responses.
 */
private const val DEFAULT_PLANNER_DISCLAIMER = "\u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627\u0647\u0646\u0645\u0627\u06cc \u0639\u0645\u0648\u0645\u06cc \u062a\u0645\u0631\u06cc\u0646 \u0627\u0633\u062a\u060c \u062a\u0634\u062e\u06cc\u0635 \u067e\u0632\u0634\u06a9\u06cc \u06cc\u0627 \u0645\u062c\u0648\u0632 \u062a\u0645\u0631\u06cc\u0646 \u0646\u06cc\u0633\u062a\u061b \u062f\u0631 \u0635\u0648\u0631\u062a \u062f\u0631\u062f \u06cc\u0627 \u0639\u0644\u0627\u0626\u0645 \u062c\u062f\u06cc \u062a\u0645\u0631\u06cc\u0646 \u0631\u0627 \u0645\u062a\u0648\u0642\u0641 \u06a9\u0646\u06cc\u062f \u0648 \u0627\u0632 \u0645\u062a\u062e\u0635\u0635 \u0648\u0627\u062c\u062f \u0634\u0631\u0627\u06cc\u0637 \u06a9\u0645\u06a9 \u0628\u06af\u06cc\u0631\u06cc\u062f."
