/*
 * Builds an AI weekly review request that summarizes the current and the preceding training week
 * from a weekly program, a workout history and an optional fitness profile. build gets the current
 * window from TrainingWeekWindow.current and derives the previous one by moving its start back
 * seven days. It then calls snapshot for each window. snapshot deduplicates the history, keeps the
 * entries inside the window, takes adherence counts from WeeklyTrainingAnalytics and totals set,
 * rep, load and rep-quality figures, using exerciseSnapshot for each exercise. The object keeps no
 * mutable state.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepQuality
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.model.assistantEquipmentNames
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

object AiWeeklyReviewContextBuilder {
    /**
     * Caps the exercise list in each week. The exercises with the most sets are kept, and ties are
     * ordered by title.
     */
    private const val MAX_EXERCISES = 12

    fun build(
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        profile: FitnessProfile?,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
        healthConnect: AiHealthConnectContext? = null
    ): AiWeeklyReviewRequest {
        val current = TrainingWeekWindow.current(nowEpochMs, timeZone)
        val previous = previousWindow(current, timeZone)
        // The previous week is summarized with its last millisecond, endExclusiveEpochMs - 1, as
        // the reference time instead of nowEpochMs.
        return AiWeeklyReviewRequest(
            profile = profile?.let {
                // Enum names are lowercased with Locale.ROOT so the text does not depend on the
                // device locale. The stable-id lists are sorted, so the same selection always
                // gives the same order. preference becomes null when the limitations text is blank
                // after trimming.
                AiWeeklyReviewProfile(
                    goal = it.goal.name.lowercase(Locale.ROOT),
                    experience = it.experience.name.lowercase(Locale.ROOT),
                    currentTrainingStatus = it.currentTrainingStatus?.stableId,
                    trainingDays = it.trainingDays.map { day -> day.stableId }.sorted(),
                    equipment = it.assistantEquipmentNames(),
                    targetWeightKg = it.targetWeightKg,
                    preference = it.optionalLimitations?.trim()?.takeIf(String::isNotEmpty),
                    ageYears = it.ageYears,
                    bodyFatPercentage = it.bodyFatPercentage,
                    sessionDurationMinutes = it.sessionDurationMinutes,
                    secondaryGoal = it.secondaryGoal?.name?.lowercase(Locale.ROOT),
                    structuredLimitations = it.structuredLimitations.map { limitation -> limitation.stableId }.sorted()
                )
            },
            currentWeek = snapshot(current, program, history, nowEpochMs),
            previousWeek = snapshot(previous, program, history, previous.endExclusiveEpochMs - 1L),
            healthConnect = healthConnect
        )
    }

    private fun snapshot(
        window: TrainingWeekWindow,
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        nowEpochMs: Long
    ): AiWeeklyReviewWeek {
        // The history is sorted by completion time before distinctBy, so the earliest entry with a
        // given id is kept. Entries with a blank id are dropped.
        val uniqueHistory = uniqueEntries(history)
        val weekEntries = uniqueHistory.filter { window.contains(it.completedAtEpochMs) }
        // The dashboard sees only this window's entries. Its adherence counts are copied unchanged
        // into the result.
        val dashboard = WeeklyTrainingAnalytics.dashboard(program, weekEntries, nowEpochMs)
        // Sets are deduplicated by id across entries for the rep, volume and rep-record figures.
        // totalCompletedSets and totalMissedSets instead count each entry's sets list as it is.
        val loggedSets = weekEntries.flatMap { it.sets }.distinctBy { it.id }
        // Planned sets are the routine's set count for the entry's day, added once per entry.
        // Missed sets per entry are planned minus logged, floored at zero: 12 planned and 14
        // logged gives 0, not -2.
        val plannedSets = weekEntries.sumOf { entry ->
            program.routineFor(entry.workoutDay).sumOf(RoutineItem::sets)
        }
        // Completion percent example: 45 of 50 planned reps gives 90, and 55 of 50 is clamped to
        // 100. The percent is null when no reps were planned.
        val plannedReps = loggedSets.sumOf { it.plannedReps }
        val completedReps = loggedSets.sumOf { it.completedReps }
        // Reps without quality are skipped, so the quality averages can cover fewer reps than
        // repRecordCount. Symmetry also skips null values.
        val repQualities = loggedSets.flatMap { it.repRecords }.mapNotNull { it.quality }
        return AiWeeklyReviewWeek(
            startEpochMs = window.startEpochMs,
            endExclusiveEpochMs = window.endExclusiveEpochMs,
            plannedDayCount = dashboard.adherence.plannedDayCount,
            duePlannedDayCount = dashboard.adherence.duePlannedDayCount,
            completedPlannedDayCount = dashboard.adherence.completedPlannedDayCount,
            completedDuePlannedDayCount = dashboard.adherence.completedDuePlannedDayCount,
            missedPlannedDayCount = dashboard.adherence.missedPlannedDayCount,
            endedEarlyPlannedDayCount = dashboard.adherence.endedEarlyPlannedDayCount,
            workoutCount = weekEntries.size,
            completedWorkoutCount = weekEntries.count { it.isCompleted },
            endedEarlyWorkoutCount = weekEntries.count { !it.isCompleted },
            totalPlannedSets = plannedSets,
            totalCompletedSets = weekEntries.sumOf { it.sets.size },
            totalMissedSets = weekEntries.sumOf { entry ->
                (program.routineFor(entry.workoutDay).sumOf(RoutineItem::sets) - entry.sets.size).coerceAtLeast(0)
            },
            completedReps = completedReps,
            externalLoadVolumeKg = loggedSets.sumOf { it.externalLoadVolumeKg }.oneDecimal(),
            averageCompletionPercent = if (plannedReps > 0) (completedReps * 100.0 / plannedReps).roundToInt().coerceIn(0, 100) else null,
            trackingInterruptionCount = weekEntries.sumOf { it.trackingInterruptionCount },
            formCueCount = weekEntries.sumOf { it.formCueCount },
            repRecordCount = loggedSets.sumOf { it.repRecords.size },
            averageTempoRepsPerMinute = loggedSets.flatMap { it.repRecords }.map { it.cadenceRepsPerMinute }.averageOrNull()?.oneDecimal(),
            averageRangeOfMotionPercent = repQualities.map(RepQuality::rangeOfMotionPercent).averageIntOrNull(),
            averageSymmetryPercent = repQualities.mapNotNull(RepQuality::symmetryPercent).averageIntOrNull(),
            exercises = loggedSets.groupBy { "${it.exerciseId}\u0000${it.exerciseTitle}" }.values
                .map(::exerciseSnapshot)
                .sortedWith(compareByDescending<AiWeeklyReviewExercise> { it.setCount }.thenBy { it.title })
                .take(MAX_EXERCISES)
        )
    }

    /**
     * Receives one groupBy group of sets that share id and title, so the group is never empty and
     * first() always finds an element. Ids are cut to 64 characters and titles to 100. The weight
     * and RIR averages skip sets without a value.
     */
    private fun exerciseSnapshot(sets: List<LoggedSet>): AiWeeklyReviewExercise {
        val metrics = sets.flatMap { it.repRecords }
        val qualities = metrics.mapNotNull { it.quality }
        val loads = sets.mapNotNull { it.weightKg }
        return AiWeeklyReviewExercise(
            exerciseId = sets.first().exerciseId.take(64),
            title = sets.first().exerciseTitle.take(100),
            setCount = sets.size,
            completedReps = sets.sumOf { it.completedReps },
            averageWeightKg = loads.averageOrNull()?.oneDecimal(),
            maximumWeightKg = loads.maxOrNull()?.oneDecimal(),
            averageRir = sets.mapNotNull { it.rir?.toDouble() }.averageOrNull()?.oneDecimal(),
            averageTempoRepsPerMinute = metrics.map { it.cadenceRepsPerMinute }.averageOrNull()?.oneDecimal(),
            averageRangeOfMotionPercent = qualities.map(RepQuality::rangeOfMotionPercent).averageIntOrNull(),
            averageSymmetryPercent = qualities.mapNotNull(RepQuality::symmetryPercent).averageIntOrNull(),
            formCueCount = qualities.count { it.improvementCue.isNotBlank() }
        )
    }

    private fun uniqueEntries(history: List<WorkoutHistoryEntry>): List<WorkoutHistoryEntry> =
        history.sortedBy(WorkoutHistoryEntry::completedAtEpochMs)
            .filter { it.id.isNotBlank() }
            .distinctBy(WorkoutHistoryEntry::id)

    /**
     * Calendar day arithmetic in the given zone keeps local midnights, so across a daylight-saving
     * change the window can be 167 or 169 hours long. Each WorkoutDay starts at the window start
     * plus its ordinal in days.
     */
    private fun previousWindow(current: TrainingWeekWindow, timeZone: TimeZone): TrainingWeekWindow {
        val calendar = Calendar.getInstance(timeZone).apply {
            timeInMillis = current.startEpochMs
            add(Calendar.DAY_OF_YEAR, -7)
        }
        // Each offset is applied to a clone, so the base calendar stays at the window start.
        return TrainingWeekWindow(
            startEpochMs = calendar.timeInMillis,
            endExclusiveEpochMs = (calendar.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 7) }.timeInMillis,
            dayStartEpochMs = WorkoutDay.entries.associateWith { day ->
                (calendar.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, day.ordinal) }.timeInMillis
            },
            timeZoneId = timeZone.id
        )
    }

    /**
     * Returns null for an empty list instead of the NaN that average() would give.
     */
    private fun List<Double>.averageOrNull(): Double? = takeIf(List<Double>::isNotEmpty)?.average()
    private fun List<Int>.averageIntOrNull(): Int? = takeIf(List<Int>::isNotEmpty)?.average()?.roundToInt()
    /**
     * Rounds to one decimal: 72.46 becomes 724.6, rounds to 725, and gives 72.5.
     */
    private fun Double.oneDecimal(): Double = (this * 10.0).roundToInt() / 10.0
}
