/*
 * Builds a weekly training dashboard for one week window from a weekly program and a workout
 * history. `dashboard` runs two separate passes over the same history, and the passes share
 * nothing but the window. The adherence pass keeps in-window entries, removes duplicate ids, and
 * groups the entries by workout day. It then gives each day a status by comparing it with the
 * program and with the start of today, and rolls the days up into summary counts. The
 * muscle-volume pass walks every logged set and filters the sets by window and id. It spreads each
 * valid set's completion over muscle groups by catalog credit, using one accumulator per muscle.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import java.util.TimeZone

object WeeklyTrainingAnalytics {
    /**
     * By default the window is the week containing nowEpochMs in timeZone. A window passed in is
     * used as given, while the start of today is still computed from nowEpochMs and timeZone.
     */
    fun dashboard(
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
        window: TrainingWeekWindow = TrainingWeekWindow.current(nowEpochMs, timeZone),
    ): WeeklyTrainingDashboard = WeeklyTrainingDashboard(
        window = window,
        adherence = adherence(program, history, window, nowEpochMs, timeZone),
        muscleVolume = muscleVolume(history, window),
    )

    private fun adherence(
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        window: TrainingWeekWindow,
        nowEpochMs: Long,
        timeZone: TimeZone,
    ): WeeklyAdherenceSummary {
        // Entries are sorted before distinctBy, so when two entries share an id the one completed
        // earliest is kept. Entries with blank ids are dropped before this step.
        val entriesInWindow = history
            .asSequence()
            .filter { entry -> entry.id.isNotBlank() && window.contains(entry.completedAtEpochMs) }
            .sortedBy { it.completedAtEpochMs }
            .distinctBy { it.id }
            .toList()
        // Entries are grouped by their workoutDay label, not by the calendar day of completion, so
        // a Monday workout logged on Wednesday still counts under Monday.
        val entriesByDay = entriesInWindow.groupBy { it.workoutDay }
        val todayStart = TrainingWeekWindow.startOfLocalDay(nowEpochMs, timeZone)
        // Days are ordered by their start within this window instead of by enum order.
        val days = WorkoutDay.entries.sortedBy { window.startFor(it) }.map { day ->
            val entries = entriesByDay[day].orEmpty()
            val completed = entries.filter { it.isCompleted }
            val endedEarly = entries.filterNot { it.isCompleted }
            // A routine size of zero or less makes adherenceStatus treat the day as unplanned
            // (rest or extra).
            val plannedActions = program.routineFor(day).size
            val dayStart = window.startFor(day)
            WeeklyAdherenceDay(
                day = day,
                dayStartEpochMs = dayStart,
                scheduledActionCount = plannedActions,
                completedWorkoutCount = completed.size,
                endedEarlyWorkoutCount = endedEarly.size,
                status = adherenceStatus(
                    scheduledActionCount = plannedActions,
                    scheduledStartEpochMs = dayStart,
                    todayStartEpochMs = todayStart,
                    completedEntries = completed,
                    endedEarlyEntries = endedEarly,
                    timeZone = timeZone,
                ),
            )
        }

        // The due counts include today, because a day counts as due when its start is at or before
        // todayStart.
        val scheduledDays = days.filter { it.isScheduled }
        return WeeklyAdherenceSummary(
            plannedDayCount = scheduledDays.size,
            duePlannedDayCount = scheduledDays.count { it.dayStartEpochMs <= todayStart },
            completedPlannedDayCount = scheduledDays.count { it.countsAsCompleted },
            completedDuePlannedDayCount = scheduledDays.count {
                it.dayStartEpochMs <= todayStart && it.countsAsCompleted
            },
            endedEarlyPlannedDayCount = scheduledDays.count {
                it.status == WeeklyAdherenceStatus.ENDED_EARLY
            },
            missedPlannedDayCount = scheduledDays.count {
                it.status == WeeklyAdherenceStatus.MISSED
            },
            completedWorkoutCount = entriesInWindow.count { it.isCompleted },
            endedEarlyWorkoutCount = entriesInWindow.count { !it.isCompleted },
            extraCompletedWorkoutCount = days
                .filterNot { it.isScheduled }
                .sumOf { it.completedWorkoutCount },
            extraEndedEarlyWorkoutCount = days
                .filterNot { it.isScheduled }
                .sumOf { it.endedEarlyWorkoutCount },
            days = days,
        )
    }

    /**
     * Checks run in a fixed order, and the first match wins: unplanned day, then any completed
     * entry, then any ended-early entry, then the date compared with today.
     */
    private fun adherenceStatus(
        scheduledActionCount: Int,
        scheduledStartEpochMs: Long,
        todayStartEpochMs: Long,
        completedEntries: List<WorkoutHistoryEntry>,
        endedEarlyEntries: List<WorkoutHistoryEntry>,
        timeZone: TimeZone,
    ): WeeklyAdherenceStatus {
        // On an unplanned day a completed entry outranks an ended-early one, and no entries at all
        // gives REST.
        if (scheduledActionCount <= 0) {
            return when {
                completedEntries.isNotEmpty() -> WeeklyAdherenceStatus.EXTRA_COMPLETED
                endedEarlyEntries.isNotEmpty() -> WeeklyAdherenceStatus.EXTRA_ENDED_EARLY
                else -> WeeklyAdherenceStatus.REST
            }
        }

        if (completedEntries.isNotEmpty()) {
            // An exact day match beats early, which beats late. For a Tuesday slot with
            // completions on Monday and Wednesday, no start equals Tuesday and one is earlier, so
            // the status is COMPLETED_EARLY.
            val starts = completedEntries.map {
                TrainingWeekWindow.startOfLocalDay(it.completedAtEpochMs, timeZone)
            }
            return when {
                starts.any { it == scheduledStartEpochMs } -> WeeklyAdherenceStatus.COMPLETED
                starts.any { it < scheduledStartEpochMs } -> WeeklyAdherenceStatus.COMPLETED_EARLY
                else -> WeeklyAdherenceStatus.COMPLETED_LATE
            }
        }

        // A partial attempt outranks MISSED, so a past day with only ended-early entries is never
        // reported as missed.
        return when {
            endedEarlyEntries.isNotEmpty() -> WeeklyAdherenceStatus.ENDED_EARLY
            scheduledStartEpochMs < todayStartEpochMs -> WeeklyAdherenceStatus.MISSED
            scheduledStartEpochMs == todayStartEpochMs -> WeeklyAdherenceStatus.DUE_TODAY
            else -> WeeklyAdherenceStatus.UPCOMING
        }
    }

    private fun muscleVolume(
        history: List<WorkoutHistoryEntry>,
        window: TrainingWeekWindow,
    ): WeeklyMuscleVolume {
        // A LinkedHashMap keeps muscles in the order they were first credited, although the final
        // sort reorders them anyway.
        val contributions = LinkedHashMap<MuscleGroup, MuscleVolumeAccumulator>()
        var totalCompletedSets = 0
        var exerciseMappedSets = 0
        var unknownExerciseSetCount = 0
        var exerciseWithoutCreditSetCount = 0
        var unmappedSetCount = 0
        var duplicateSetCount = 0
        var endedEarlySetCount = 0
        val seenSetIds = mutableSetOf<String>()
        val latestTrainingEpochMsByMuscle = mutableMapOf<MuscleGroup, Long>()

        history.forEach { entry ->
            entry.sets.forEach { set ->
                // Sets without their own timestamp fall back to the workout's completion time.
                val effectiveTimestamp = set.completedAtEpochMs.takeIf { it > 0L }
                    ?: entry.completedAtEpochMs
                // Sets outside the window are skipped without being counted anywhere. Entries are
                // not deduplicated in this pass, so here only set ids guard against double
                // counting.
                if (!window.contains(effectiveTimestamp)) return@forEach
                // A set with a blank id counts as unmapped but is not added to totalCompletedSets.
                if (set.id.isBlank()) {
                    unmappedSetCount += 1
                    return@forEach
                }
                // `add` returns false for an id already seen, so the first occurrence in history
                // order is the one kept.
                if (!seenSetIds.add(set.id)) {
                    duplicateSetCount += 1
                    return@forEach
                }
                // Every unique in-window set is counted here, even if a check below later rejects
                // it.
                totalCompletedSets += 1

                // Zero or negative reps would make the completion fraction meaningless or divide
                // by zero, so such sets are counted as unmapped.
                if (set.completedReps <= 0 || set.plannedReps <= 0) {
                    unmappedSetCount += 1
                    return@forEach
                }
                val exerciseType = ExerciseType.fromId(set.exerciseId)
                if (exerciseType == null) {
                    unknownExerciseSetCount += 1
                    return@forEach
                }
                val credits = ExerciseCatalog.trainingCredits(exerciseType)
                if (credits.isEmpty()) {
                    exerciseWithoutCreditSetCount += 1
                    return@forEach
                }
                // Only sets that reach this point give credit, and ended-early sets are tallied
                // separately as well.
                exerciseMappedSets += 1
                if (!entry.isCompleted) endedEarlySetCount += 1
                // For example, 8 of 10 planned reps gives 0.8, while 12 of 10 is clamped to 1.0.
                val completionFraction = (
                    set.completedReps.toDouble() / set.plannedReps.toDouble()
                ).coerceIn(0.0, 1.0)
                // The last-worked time is recorded for every credited muscle regardless of the
                // completion fraction. The Long.MIN_VALUE seed makes the first timestamp always
                // win.
                credits.forEach { credit ->
                    val latest = maxOf(latestTrainingEpochMsByMuscle[credit.muscle] ?: Long.MIN_VALUE, effectiveTimestamp)
                    latestTrainingEpochMsByMuscle[credit.muscle] = latest
                }

                credits.forEach { credit ->
                    val accumulator = contributions.getOrPut(credit.muscle) { MuscleVolumeAccumulator() }
                    accumulator.add(
                        setCredit = credit.setCredit,
                        completionFraction = completionFraction,
                        completedReps = set.completedReps,
                        fromCompletedWorkout = entry.isCompleted,
                    )
                }
            }
        }

        // Groups are sorted by equivalent sets, highest first, and ties are broken by muscle
        // label.
        val groups = contributions
            .map { (muscle, accumulator) -> accumulator.toGroup(muscle) }
            .sortedWith(
                compareByDescending<MuscleVolumeGroup> { it.completedEquivalentSets }
                    .thenBy { it.muscle.label },
            )

        val coverage = MuscleVolumeCoverage(
            totalCompletedSets,
            exerciseMappedSets,
            unknownExerciseSetCount,
            exerciseWithoutCreditSetCount,
            unmappedSetCount,
            duplicateSetCount,
            endedEarlySetCount,
        )

        return WeeklyMuscleVolume(
            totalCompletedEquivalentSets = groups.sumOf { it.completedEquivalentSets },
            groups = groups,
            coverage = coverage,
            lastWorkedAtEpochMsByMuscle = latestTrainingEpochMsByMuscle.toMap(),
        )
    }

    /**
     * Holds the running per-muscle totals that a single set adds to through `add`, and is turned
     * into an immutable group by toGroup.
     */
    private class MuscleVolumeAccumulator {
        private var completedEquivalentSets = 0.0
        private var primaryEquivalentSets = 0.0
        private var secondaryEquivalentSets = 0.0
        private var completedReps = 0.0
        private var sourceSetCount = 0
        private var completedWorkoutEquivalentSets = 0.0
        private var endedEarlyWorkoutEquivalentSets = 0.0

        fun add(
            setCredit: Double,
            completionFraction: Double,
            completedReps: Int,
            fromCompletedWorkout: Boolean,
        ) {
            // For example, a 0.5 credit at fraction 0.8 adds 0.4 equivalent sets.
            val credited = completionFraction * setCredit
            this.completedEquivalentSets += credited
            // Reps are weighted by the credit, so 10 reps at credit 0.5 adds 5.0.
            this.completedReps += completedReps * setCredit
            sourceSetCount += 1
            // A credit of 1.0 or more counts as primary work, and anything lower counts as
            // secondary.
            if (setCredit >= 1.0) {
                primaryEquivalentSets += credited
            } else {
                secondaryEquivalentSets += credited
            }
            when {
                // The same credited amount is split again by whether its parent workout was
                // completed.
                fromCompletedWorkout -> completedWorkoutEquivalentSets += credited
                else -> endedEarlyWorkoutEquivalentSets += credited
            }
        }

        fun toGroup(muscle: MuscleGroup): MuscleVolumeGroup = MuscleVolumeGroup(
            muscle = muscle,
            completedEquivalentSets = completedEquivalentSets,
            primaryEquivalentSets = primaryEquivalentSets,
            secondaryEquivalentSets = secondaryEquivalentSets,
            attributedCompletedReps = completedReps,
            sourceLoggedSetCount = sourceSetCount,
            completedWorkoutEquivalentSets = completedWorkoutEquivalentSets,
            endedEarlyWorkoutEquivalentSets = endedEarlyWorkoutEquivalentSets,
        )
    }
}
