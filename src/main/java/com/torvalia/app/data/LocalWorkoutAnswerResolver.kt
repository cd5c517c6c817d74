/*
 * Builds workout replies from the saved weekly program. answerFor picks a reply by intent id, and
 * requestedDay and requestedExercise pull a day or an exercise out of normalized text as the types
 * answerFor accepts. A null result in any branch falls back to the answer pack.
 */
package com.torvalia.app.data

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import java.util.Calendar

/**
 * Answers workout questions from the saved weekly program. Null means the answer pack's own text
 * is used.
 */
object LocalWorkoutAnswerResolver {
    fun answerFor(
        intentId: String,
        program: WeeklyProgram?,
        requestedDay: WorkoutDay?,
        requestedExercise: ExerciseType?,
    ): String? = when (intentId) {
        "today_workout" -> program?.let {
            // With no requested day, the device clock picks the day. A null program makes the
            // whole branch null.
            val day = requestedDay ?: dayOf(System.currentTimeMillis())
            val routine = it.routineFor(day)
            // Each item reads as its custom title or exercise title, then sets×reps, joined with
            // the Persian comma.
            if (routine.isEmpty()) {
                "برای ${day.title} تمرینی در برنامه ثبت نشده است."
            } else {
                "تمرین ${day.title}: " + routine.joinToString("، ") { item ->
                    "${item.customTitle ?: item.exercise.title} ${item.sets}×${item.reps}"
                }
            }
        }
        "exercise_how_to" -> requestedExercise?.let { "${it.title}: ${it.subtitle}. ${it.cameraHint}" }
        else -> null
    }

    /**
     * "فردا" means the day after nowEpochMs and "امروز" the day of nowEpochMs; otherwise a named
     * weekday is looked up.
     */
    fun requestedDay(normalizedText: String, nowEpochMs: Long): WorkoutDay? =
        when (val value = PersianLocalEntityCollector.collectValues(normalizedText)["day"]) {
            // Null means the collector found no day. A named day matches a WorkoutDay title with
            // spaces removed on both sides.
            null -> null
            "امروز" -> dayOf(nowEpochMs)
            "فردا" -> dayOf(nowEpochMs + 24L * 60 * 60 * 1000)
            else -> WorkoutDay.entries.firstOrNull { PersianTextNormalizer.normalize(it.title).replace(" ", "") == value.replace(" ", "") }
        }

    // Longer titles are tried first, so "اسکوات سومو" wins over "اسکوات".
    fun requestedExercise(normalizedText: String): ExerciseType? =
        ExerciseType.entries
            .sortedByDescending { it.title.length }
            .firstOrNull { " $normalizedText ".contains(" ${PersianTextNormalizer.normalize(it.title)} ") }

    /**
     * Calendar.getInstance uses the default time zone, so the weekday follows the device's
     * setting.
     */
    private fun dayOf(epochMs: Long): WorkoutDay {
        val calendar = Calendar.getInstance().apply { timeInMillis = epochMs }
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> WorkoutDay.MONDAY
            Calendar.TUESDAY -> WorkoutDay.TUESDAY
            Calendar.WEDNESDAY -> WorkoutDay.WEDNESDAY
            Calendar.THURSDAY -> WorkoutDay.THURSDAY
            Calendar.FRIDAY -> WorkoutDay.FRIDAY
            // Sunday is the only DAY_OF_WEEK value left for the else branch.
            Calendar.SATURDAY -> WorkoutDay.SATURDAY
            else -> WorkoutDay.SUNDAY
        }
    }
}
