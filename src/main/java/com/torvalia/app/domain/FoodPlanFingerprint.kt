/*
 * Walks the days in WorkoutDayClassifier.persianWeekOrder, serializes each day's routine items
 * field by field, hashes the text with SHA-256 and returns lowercase hex. The fixed day order
 * makes equal programs give equal strings.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import java.security.MessageDigest

/**
 * SHA-256 fingerprint of a weekly program's full prescription. It changes
 * whenever any routine detail changes, even if exercise IDs and total volume
 * stay the same.
 */
object FoodPlanFingerprint {
    fun forProgram(program: WeeklyProgram): String {
        // Days are joined by "|", items by ";", fields by the U+001F unit separator and list
        // entries by ","; null titles or groups become empty and null weights become "-".
        val canonical =
            WorkoutDayClassifier.persianWeekOrder.joinToString("|") { day: WorkoutDay ->
                day.stableId + "=" + program.routineFor(day).joinToString(";") { item: RoutineItem ->
                    listOf(
                        item.exercise.stableId,
                        item.reps.toString(),
                        item.sets.toString(),
                        item.customTitle.orEmpty(),
                        item.groupId.orEmpty(),
                        item.groupKind.stableId,
                        item.transitionRestSeconds.toString(),
                        item.roundRestSeconds.toString(),
                        item.setRepTargets.joinToString(","),
                        item.setWeightTargetsKg.joinToString(",") { it?.toString().orEmpty().ifEmpty { "-" } },
                    ).joinToString("\u001F")
                }
            }
        // Each digest byte becomes two hex digits, giving 64 characters.
        return MessageDigest.getInstance("SHA-256")
            .digest(canonical.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
