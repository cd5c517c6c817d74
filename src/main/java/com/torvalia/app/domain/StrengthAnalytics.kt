/*
 * Turns raw workout history into per-exercise strength summaries, each with a load progression
 * suggestion. summaries keeps weighted sets with completed reps and drops repeated set ids, then
 * groups them by exercise, equipment and load scope. summaryFor works out, per group, the heaviest
 * set, the best estimated one-rep max per session, a trend of recent completed sessions and the
 * latest-versus-previous comparison. progressionSuggestion and nextTarget then use only the sets
 * of the most recent completed session to pick an action and the next weight, reps and set count.
 * The object holds no mutable state, so calls can happen in any order.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.WorkoutHistoryEntry

object StrengthAnalytics {
    const val MAX_REPS_FOR_ESTIMATED_ONE_REP_MAX = 12

    private const val TREND_POINT_LIMIT = 8

    /**
     * Returns null when the input cannot give a meaningful estimate, so callers can drop such sets
     * with mapNotNull.
     */
    fun estimateOneRepMaxKg(
        weightKg: Double,
        reps: Int,
    ): Double? {
        if (!weightKg.isFinite() || weightKg <= 0.0 || reps !in 1..MAX_REPS_FOR_ESTIMATED_ONE_REP_MAX) {
            return null
        }
        // Single reps return the weight unchanged, because the formula would inflate them (100 kg
        // x 1 would give about 103.3). For 100 kg x 5 the estimate is 100 * (1 + 5 / 30.0) ≈
        // 116.7; the 30.0 literal keeps the division in floating point.
        return if (reps == 1) weightKg else weightKg * (1.0 + reps / 30.0)
    }

    fun summaries(history: List<WorkoutHistoryEntry>): List<ExerciseStrengthSummary> {
        val rawSamples = mutableListOf<SetSample>()
        val seenSetIds = mutableSetOf<String>()
        // History is sorted before deduplication, so the earliest entry carrying a set id keeps
        // that set. Blank ids skip the seen-set check through the short-circuit and are never
        // treated as duplicates. A non-blank id is marked as seen even when that set then fails
        // the weight or reps checks.
        history
            .sortedBy { it.completedAtEpochMs }
            .forEach { entry ->
                entry.sets.forEach { set ->
                    if ((set.id.isBlank() || seenSetIds.add(set.id)) && set.weightKg != null && set.weightKg.isFinite() && set.weightKg > 0.0 && set.completedReps > 0) {
                        rawSamples += SetSample(entry, set)
                    }
                }
            }

        // Groups are never empty, which summaryFor relies on when it calls last(). The exercise
        // with the most recent activity comes first.
        return rawSamples
            .groupBy { Triple(it.set.exerciseId, it.set.loadEquipment, it.set.loadScope) }
            .values
            .map(::summaryFor)
            .sortedByDescending { it.lastLoggedAtEpochMs }
    }

    private fun summaryFor(samples: List<SetSample>): ExerciseStrengthSummary {
        // Ordering by entry time and then by set time makes the last element the final set of the
        // newest entry.
        val orderedSamples =
            samples.sortedWith(
                compareBy<SetSample> { it.entry.completedAtEpochMs }
                    .thenBy { it.set.completedAtEpochMs },
            )
        val latest = orderedSamples.last()
        // On equal weight, more reps win, then the later entry. The fallback to latest cannot be
        // reached for a non-empty group.
        val heaviest =
            orderedSamples.maxWithOrNull(
                compareBy<SetSample> { it.set.weightKg ?: 0.0 }
                    .thenBy { it.set.completedReps }
                    .thenBy { it.entry.completedAtEpochMs },
            ) ?: latest
        // Sets above 12 reps drop out here, yet they can still be the heaviest set.
        val estimatedSamples =
            orderedSamples.mapNotNull { sample ->
                sample.set.weightKg
                    ?.let { estimateOneRepMaxKg(it, sample.set.completedReps) }
                    ?.let { estimate -> sample to estimate }
            }
        // Each entry becomes one session scored by its best set; maxBy keeps the first set on
        // ties. The sessions are sorted by entry time, so later lastOrNull lookups find the newest
        // match.
        val estimatedSessions =
            estimatedSamples
                .groupBy { it.first.entry.id }
                .values
                .map { sessionSamples ->
                    sessionSamples.maxBy { it.second }
                        .let { (sample, estimate) ->
                            StrengthSession(
                                entryId = sample.entry.id,
                                isCompleted = sample.entry.isCompleted,
                                completedAtEpochMs = sample.entry.completedAtEpochMs,
                                estimatedOneRepMaxKg = estimate,
                                sourceSet = sample.set,
                            )
                        }
                }.sortedBy { it.completedAtEpochMs }
        val best = estimatedSessions.maxByOrNull { it.estimatedOneRepMaxKg }
        // Entries that are not completed never drive the progression suggestion, even when they
        // hold newer sets.
        val latestCompletedEntryId = orderedSamples.lastOrNull { it.entry.isCompleted }?.entry?.id
        val latestEntrySets =
            latestCompletedEntryId
                ?.let { entryId ->
                    orderedSamples
                        .filter { it.entry.id == entryId }
                        .map { it.set }
                }
                .orEmpty()
        // Null when the latest completed entry had no set in the 1 to 12 rep range.
        val latestEntryEstimate =
            latestCompletedEntryId?.let { entryId ->
                estimatedSessions.lastOrNull { it.entryId == entryId }
                    ?.estimatedOneRepMaxKg
            }
        // This is the most recent completed session before the latest completed one. It stays null
        // when only one completed session has an estimate.
        val previousCompletedEstimate =
            latestCompletedEntryId?.let { entryId ->
                estimatedSessions
                    .lastOrNull { it.isCompleted && it.entryId != entryId }
                    ?.estimatedOneRepMaxKg
            }

        // Arguments are positional, so their order must match the ExerciseStrengthSummary
        // constructor. The trend keeps only the last TREND_POINT_LIMIT completed sessions, oldest
        // first.
        return ExerciseStrengthSummary(
            latest.set.exerciseId,
            latest.set.exerciseTitle,
            latest.set.loadEquipment,
            latest.set.loadScope,
            heaviest.set.weightKg ?: 0.0,
            heaviest.set,
            heaviest.entry.completedAtEpochMs,
            heaviest.entry.isCompleted,
            heaviest.set.completedReps >= heaviest.set.plannedReps,
            best?.estimatedOneRepMaxKg,
            best?.sourceSet,
            best?.completedAtEpochMs,
            best?.isCompleted,
            best?.let { it.sourceSet.completedReps >= it.sourceSet.plannedReps },
            latestEntryEstimate,
            previousCompletedEstimate,
            estimatedSessions
                .filter { it.isCompleted }
                .takeLast(TREND_POINT_LIMIT)
                .map { StrengthTrendPoint(it.completedAtEpochMs, it.estimatedOneRepMaxKg) },
            latest.entry.completedAtEpochMs,
            progressionSuggestion(
                latestEntrySets = latestEntrySets,
                latestEntryEstimate = latestEntryEstimate,
                previousCompletedEstimate = previousCompletedEstimate,
            ),
        )
    }

    private fun progressionSuggestion(
        latestEntrySets: List<LoggedSet>,
        latestEntryEstimate: Double?,
        previousCompletedEstimate: Double?,
    ): ProgressionSuggestion {
        // Example: a previous estimate of 120 kg gives a threshold of 114 kg, so 115 kg counts as
        // maintained as long as every set also met its reps at 3 or more RIR. Only this flag
        // decides whether nextTarget adds load.
        val maintainedRecentEstimate =
            latestEntrySets.isNotEmpty() &&
                latestEntrySets.all { it.completedReps >= it.plannedReps } &&
                latestEntrySets.all { it.rir?.let { value -> value >= 3 } == true } &&
                latestEntryEstimate != null &&
                previousCompletedEstimate != null &&
                latestEntryEstimate >= previousCompletedEstimate * 0.95
        val target = nextTarget(latestEntrySets, maintainedRecentEstimate)
        // The first matching branch wins, so the order is the priority. For example, a set short
        // on reps at 0 RIR gets BUILD_REPS rather than HOLD_AND_RECOVER.
        return when {
            latestEntrySets.isEmpty() ->
                ProgressionSuggestion(
                    action = ProgressionAction.LOG_STRENGTH_RANGE,
                    title = "Complete a weighted workout",
                    detail = "Ended-early sets can set records, but finish a weighted workout before using progression suggestions.",
                )
            latestEntrySets.any { it.completedReps < it.plannedReps } ->
                ProgressionSuggestion(
                    action = ProgressionAction.BUILD_REPS,
                    title = "Build reps before load",
                    detail = "At least one latest-session set was below its planned reps. Keep the load and build toward every target before increasing it.",
                    target = target,
                )
            // Reached only when every set met its planned reps.
            latestEntrySets.any { it.rir == 0 } ->
                ProgressionSuggestion(
                    action = ProgressionAction.HOLD_AND_RECOVER,
                    title = "Do not add load yet",
                    detail = "At least one latest-session set reached 0 RIR. Hold the load, or reduce it if the next session cannot match every target with controlled form.",
                    target = target,
                )
            latestEntryEstimate == null ->
                ProgressionSuggestion(
                    action = ProgressionAction.LOG_STRENGTH_RANGE,
                    title = "Log a strength-range set",
                    detail = "Use an external load for 1-12 logged reps to unlock an estimated 1RM trend. Higher-rep sets still keep their heaviest-load record.",
                    target = target,
                )
            // Reaching this branch means the latest completed session has an estimate but no
            // earlier completed session does.
            previousCompletedEstimate == null ->
                ProgressionSuggestion(
                    action = ProgressionAction.BUILD_BASELINE,
                    title = "Build one more baseline session",
                    detail = "Repeat this exercise with the same setup once more before changing load. Log RIR again for a more reliable suggestion.",
                    target = target,
                )
            // The same 0.95 factor as the maintained check, so the two stay consistent.
            latestEntryEstimate < previousCompletedEstimate * 0.95 ->
                ProgressionSuggestion(
                    action = ProgressionAction.HOLD_AND_RECOVER,
                    title = "Hold the load for now",
                    detail = "Your latest estimated strength is more than 5% below the previous session. Repeat the load with controlled form before progressing.",
                    target = target,
                )
            // A missing RIR on any set blocks the increase, even if the other sets show 3 or more.
            latestEntrySets.any { it.rir == null } ->
                ProgressionSuggestion(
                    action = ProgressionAction.HOLD_LOAD,
                    title = "Repeat and log RIR",
                    detail = "Repeat this load and record RIR next time so the progression suggestion can be more specific.",
                    target = target,
                )
            // RIR values are non-null here because the previous branch caught nulls.
            latestEntrySets.any { it.rir in 1..2 } ->
                ProgressionSuggestion(
                    action = ProgressionAction.HOLD_LOAD,
                    title = "Hold the load and own it",
                    detail = "Your latest completed session was 1-2 RIR on at least one set. Repeat the load and aim to match or improve every set before adding weight.",
                    target = target,
                )
            else ->
                ProgressionSuggestion(
                    action = ProgressionAction.INCREASE_LOAD,
                    title = "Consider a small increase",
                    detail = "Every latest-session set met its planned reps with 3+ RIR. Consider the smallest available load increase next time, while keeping form and reps controlled.",
                    target = target,
                )
        }
    }

    /**
     * Returns null when there are no sets or no set carries a weight. Otherwise it keeps the
     * session's set count.
     */
    private fun nextTarget(
        latestEntrySets: List<LoggedSet>,
        maintainedRecentEstimate: Boolean,
    ): ProgressionTarget? {
        if (latestEntrySets.isEmpty()) return null
        val currentWeight = latestEntrySets.mapNotNull { it.weightKg }.maxOrNull() ?: return null
        val maximumReps = latestEntrySets.maxOf { it.plannedReps }
        // Example: planned maximum 8 with a weakest set of 6 gives a target of 7; if every set
        // reached 8, the target stays at 8.
        val minimumCompletedReps = latestEntrySets.minOf { it.completedReps }
        // Aim one rep above the weakest set, capped at the highest planned reps
        val reps =
            if (minimumCompletedReps < maximumReps) {
                (minimumCompletedReps + 1).coerceAtMost(maximumReps)
            } else {
                maximumReps
            }
        // All sets in a group share equipment, because the grouping key includes it, so the first
        // set's equipment stands for the session.
        val increment = smallestLoadIncrement(latestEntrySets.first().loadEquipment)
        val weightKg =
            if (maintainedRecentEstimate) {
                // Example: a 60 kg barbell top set with a maintained estimate gives a 62.5 kg
                // target.
                currentWeight + increment
            } else {
                currentWeight
            }
        return ProgressionTarget(
            nextWeightKg = weightKg,
            nextReps = reps,
            nextSets = latestEntrySets.size,
            loadIncrementKg = increment,
        )
    }

    private fun smallestLoadIncrement(equipment: LoadEquipment): Double =
        when (equipment) {
            // Increments are in kilograms and are added to the heaviest weight of the latest
            // session.
            LoadEquipment.BARBELL -> 2.5
            LoadEquipment.DUMBBELL -> 2.0
            LoadEquipment.KETTLEBELL -> 4.0
            LoadEquipment.MACHINE -> 5.0
            LoadEquipment.BAND, LoadEquipment.NONE, LoadEquipment.OTHER -> 2.0
        }

    /**
     * Pairs a set with its workout entry so that entry time, id and completion status stay
     * available after grouping.
     */
    private data class SetSample(
        val entry: WorkoutHistoryEntry,
        val set: LoggedSet,
    )

    /**
     * The best-estimate set of one workout entry, together with that entry's id, status and time.
     */
    private data class StrengthSession(
        val entryId: String,
        val isCompleted: Boolean,
        val completedAtEpochMs: Long,
        val estimatedOneRepMaxKg: Double,
        val sourceSet: LoggedSet,
    )
}
