/*
 * Turns one performance request plus a snapshot of workout history, training program and calorie
 * log into a single outcome: a success carrying the figure and its source metadata, a
 * clarification naming missing user data, or a server-required result. Requests pass through a
 * fixed gate of checks in `calculate`: snapshot present, data valid, data fresh, weekly window
 * present. Only then are they dispatched to one private calculator per request type. Workout-based
 * calculators share `uniqueEntriesIn` and `completedRepetitions` for half-open period filtering
 * and id deduplication. Volume, adherence and progress also call
 * `WeeklyTrainingAnalytics.dashboard` with the week window and its time zone.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.TrainingWeekWindow
import com.torvalia.app.domain.WeeklyTrainingAnalytics
import com.torvalia.app.model.WorkoutHistoryEntry
import java.util.Calendar
import java.util.TimeZone

class DeterministicPerformanceCalculator {
    /**
     * The order of the early returns sets which problem the caller hears about first. Validation
     * runs before freshness, so bad data that is also stale reports INVALID_DATA. The
     * weekly-window check runs before any entry filtering.
     */
    fun calculate(
        request: PerformanceCalculationRequest,
        snapshot: PerformanceDataSnapshot?,
        nowEpochMs: Long,
    ): PerformanceCalculationOutcome {
        if (snapshot == null) {
            return PerformanceCalculationOutcome.Clarification(
                missing = setOf(PerformanceClarificationField.WORKOUT_HISTORY),
                question = "برای محاسبهٔ عملکرد، ابتدا سابقهٔ تمرین را ثبت یا همگام کنید.",
            )
        }
        // Every invalid field in the snapshot is gathered first, so the detail string lists all
        // problems at once rather than only the first.
        val validationErrors = validationErrors(snapshot)
        if (validationErrors.isNotEmpty()) {
            return PerformanceCalculationOutcome.ServerRequired(
                reason = PerformanceServerRequiredReason.INVALID_DATA,
                detail = validationErrors.joinToString("؛ "),
                source = snapshot.source,
            )
        }
        if (!snapshot.isFreshAt(nowEpochMs)) {
            return PerformanceCalculationOutcome.ServerRequired(
                reason = PerformanceServerRequiredReason.STALE_DATA,
                detail = "performance data is older than its freshness window",
                source = snapshot.source,
            )
        }
        // Only volume, adherence and weekly progress rely on weekly dashboards. Repetitions,
        // duration and calories work on any period, so a period without a week window is accepted
        // for them.
        if ((request is PerformanceCalculationRequest.WorkoutVolume ||
                request is PerformanceCalculationRequest.Adherence ||
                request is PerformanceCalculationRequest.WeeklyProgress) &&
            request.period.weekWindow == null
        ) {
            return PerformanceCalculationOutcome.ServerRequired(
                reason = PerformanceServerRequiredReason.UNSUPPORTED_PERIOD,
                detail = "this calculation requires a validated weekly window",
                source = snapshot.source,
            )
        }
        val metadata = PerformanceSourceMetadata(
            source = snapshot.source,
            dataAsOfEpochMs = snapshot.dataAsOfEpochMs,
            freshUntilEpochMs = snapshot.freshUntilEpochMs,
        )
        // Calorie totals read `calorieEntries` rather than workout history, so they skip the
        // workout lookup and the empty-history clarification below. Their own emptiness check
        // lives in `calculateCalories`.
        val workoutEntries =
            if (request is PerformanceCalculationRequest.CalorieTotal) emptyList() else uniqueEntriesIn(snapshot.history, request.period)
        // This check guarantees that every non-calorie branch below starts with at least one
        // deduplicated workout in the requested period.
        if (request !is PerformanceCalculationRequest.CalorieTotal && workoutEntries.isEmpty()) {
            return PerformanceCalculationOutcome.Clarification(
                missing = setOf(PerformanceClarificationField.WORKOUT_HISTORY),
                question = "برای این بازه هنوز سابقهٔ تمرین کافی ثبت نشده است.",
            )
        }
        return when (request) {
            is PerformanceCalculationRequest.WorkoutVolume ->
                calculateVolume(request, snapshot, metadata, nowEpochMs)
            is PerformanceCalculationRequest.CompletedRepetitions ->
                PerformanceCalculationOutcome.Success(
                    PerformanceCalculationResult.CompletedRepetitions(
                        period = request.period,
                        sourceMetadata = metadata,
                        completedRepetitions = completedRepetitions(workoutEntries, request.period),
                        workoutCount = workoutEntries.size,
                    ),
                )
            is PerformanceCalculationRequest.Adherence ->
                calculateAdherence(request, snapshot, metadata, nowEpochMs)
            is PerformanceCalculationRequest.WeeklyProgress ->
                calculateProgress(request, snapshot, metadata, nowEpochMs)
            is PerformanceCalculationRequest.WorkoutDuration ->
                calculateDuration(request, workoutEntries, metadata)
            is PerformanceCalculationRequest.CalorieTotal ->
                calculateCalories(request, snapshot, metadata)
        }
    }

    private fun calculateVolume(
        request: PerformanceCalculationRequest.WorkoutVolume,
        snapshot: PerformanceDataSnapshot,
        metadata: PerformanceSourceMetadata,
        nowEpochMs: Long,
    ): PerformanceCalculationOutcome {
        // `calculate` already returns UNSUPPORTED_PERIOD when the window is null, so this only
        // narrows the type for the calls below.
        val week = request.period.weekWindow ?: error("validated weekly window required")
        // The full snapshot history is passed together with the window, rather than the
        // deduplicated `workoutEntries`, so set counting follows the dashboard's own rules.
        val dashboard = WeeklyTrainingAnalytics.dashboard(
            program = snapshot.program,
            history = snapshot.history,
            nowEpochMs = nowEpochMs,
            timeZone = TimeZone.getTimeZone(week.timeZoneId),
            window = week,
        )
        // `selected` is null when no muscle was requested. It is 0.0 when a muscle was requested
        // but the dashboard has no group for it, so callers can tell "not asked" from "nothing
        // logged".
        val selected = request.muscle?.let { muscle ->
            dashboard.muscleVolume.groups.firstOrNull { it.muscle == muscle }?.completedEquivalentSets ?: 0.0
        }
        return PerformanceCalculationOutcome.Success(
            PerformanceCalculationResult.WorkoutVolume(
                period = request.period,
                sourceMetadata = metadata,
                totalEquivalentSets = dashboard.muscleVolume.totalCompletedEquivalentSets,
                selectedMuscle = request.muscle,
                selectedMuscleEquivalentSets = selected,
                coverage = PerformanceCoverage(
                    uniqueLoggedSetCount = dashboard.muscleVolume.coverage.uniqueLoggedSetCount,
                    mappedSetCount = dashboard.muscleVolume.coverage.mappedSetCount,
                ),
            ),
        )
    }

    private fun calculateAdherence(
        request: PerformanceCalculationRequest.Adherence,
        snapshot: PerformanceDataSnapshot,
        metadata: PerformanceSourceMetadata,
        nowEpochMs: Long,
    ): PerformanceCalculationOutcome {
        // A program with zero scheduled days has nothing to adhere to, so the user is asked for a
        // plan. This check comes before the window is read.
        if (snapshot.program.scheduledDayCount == 0) {
            return PerformanceCalculationOutcome.Clarification(
                missing = setOf(PerformanceClarificationField.TRAINING_PLAN),
                question = "برای محاسبهٔ پایبندی، ابتدا برنامهٔ تمرین هفتگی را مشخص کنید.",
            )
        }
        val week = request.period.weekWindow ?: error("validated weekly window required")
        val dashboard = WeeklyTrainingAnalytics.dashboard(
            program = snapshot.program,
            history = snapshot.history,
            nowEpochMs = nowEpochMs,
            timeZone = TimeZone.getTimeZone(week.timeZoneId),
            window = week,
        )
        // The dashboard fractions are scaled to percentages, for example 0.75 becomes 75.0. A null
        // fraction stays null instead of becoming zero.
        return PerformanceCalculationOutcome.Success(
            PerformanceCalculationResult.Adherence(
                period = request.period,
                sourceMetadata = metadata,
                adherenceToDatePercent = dashboard.adherence.adherenceToDate?.times(100),
                wholeWeekProgressPercent = dashboard.adherence.wholeWeekProgress?.times(100),
                plannedDayCount = dashboard.adherence.plannedDayCount,
                duePlannedDayCount = dashboard.adherence.duePlannedDayCount,
                completedDuePlannedDayCount = dashboard.adherence.completedDuePlannedDayCount,
            ),
        )
    }

    private fun calculateProgress(
        request: PerformanceCalculationRequest.WeeklyProgress,
        snapshot: PerformanceDataSnapshot,
        metadata: PerformanceSourceMetadata,
        nowEpochMs: Long,
    ): PerformanceCalculationOutcome {
        val currentWeek = request.period.weekWindow ?: error("validated weekly window required")
        // The previous window comes from shifting the current start back seven calendar days, not
        // from a stored value. See `previousWeek`.
        val previousWeek = previousWeek(currentWeek)
        val previousPeriod = PerformancePeriod.week(previousWeek)
        // This repeats the lookup that `calculate` did, so `currentEntries` is known to be
        // non-empty. Only the previous week can still lack data.
        val currentEntries = uniqueEntriesIn(snapshot.history, request.period)
        val previousEntries = uniqueEntriesIn(snapshot.history, previousPeriod)
        // Without a previous-week workout a delta would compare against nothing, so the user is
        // asked for more history instead.
        if (previousEntries.isEmpty()) {
            return PerformanceCalculationOutcome.Clarification(
                missing = setOf(PerformanceClarificationField.WORKOUT_HISTORY),
                question = "برای مقایسهٔ پیشرفت، سابقهٔ هفتهٔ قبل هنوز کافی نیست.",
            )
        }
        val timezone = TimeZone.getTimeZone(currentWeek.timeZoneId)
        // The current week uses the real `nowEpochMs`. The previous week below uses a fixed
        // instant, so its result does not depend on when the request runs.
        val currentDashboard = WeeklyTrainingAnalytics.dashboard(
            snapshot.program,
            snapshot.history,
            nowEpochMs,
            timezone,
            currentWeek,
        )
        // The previous week is evaluated as of its last millisecond.
        val previousDashboard = WeeklyTrainingAnalytics.dashboard(
            snapshot.program,
            snapshot.history,
            previousWeek.endExclusiveEpochMs - 1,
            timezone,
            previousWeek,
        )
        // Both deltas are current minus previous and may be negative. For example, 120 reps now
        // against 150 last week gives -30.
        val currentReps = completedRepetitions(currentEntries, request.period)
        val previousReps = completedRepetitions(previousEntries, previousPeriod)
        val currentSets = currentDashboard.muscleVolume.totalCompletedEquivalentSets
        val previousSets = previousDashboard.muscleVolume.totalCompletedEquivalentSets
        return PerformanceCalculationOutcome.Success(
            PerformanceCalculationResult.WeeklyProgress(
                period = request.period,
                sourceMetadata = metadata,
                previousPeriod = previousPeriod,
                currentCompletedRepetitions = currentReps,
                previousCompletedRepetitions = previousReps,
                completedRepetitionDelta = currentReps - previousReps,
                currentEquivalentSets = currentSets,
                previousEquivalentSets = previousSets,
                equivalentSetDelta = currentSets - previousSets,
            ),
        )
    }

    private fun calculateDuration(
        request: PerformanceCalculationRequest.WorkoutDuration,
        entries: List<WorkoutHistoryEntry>,
        metadata: PerformanceSourceMetadata,
    ): PerformanceCalculationOutcome {
        // Durations are summed in a Long with `addExact`. Validation has already rejected negative
        // durations, so the running total can only grow, and an overflow becomes INVALID_DATA
        // instead of wrapping to a negative total.
        var totalDuration = 0L
        for (entry in entries) {
            totalDuration = try {
                Math.addExact(totalDuration, entry.durationMs)
            } catch (_: ArithmeticException) {
                return PerformanceCalculationOutcome.ServerRequired(
                    reason = PerformanceServerRequiredReason.INVALID_DATA,
                    detail = "workout duration overflow",
                    source = metadata.source,
                )
            }
        }
        // `workoutCount` counts every deduplicated entry in the period. `completedWorkoutCount`
        // counts only those flagged `isCompleted`, so the two can differ.
        return PerformanceCalculationOutcome.Success(
            PerformanceCalculationResult.WorkoutDuration(
                period = request.period,
                sourceMetadata = metadata,
                durationMs = totalDuration,
                workoutCount = entries.size,
                completedWorkoutCount = entries.count { it.isCompleted },
            ),
        )
    }

    private fun calculateCalories(
        request: PerformanceCalculationRequest.CalorieTotal,
        snapshot: PerformanceDataSnapshot,
        metadata: PerformanceSourceMetadata,
    ): PerformanceCalculationOutcome {
        // Calories have their own empty check, because `calculate` skips the workout-history check
        // for this request type. The missing field named here is nutrition history, not workouts.
        val entries = uniqueCalorieEntriesIn(snapshot.calorieEntries, request.period)
        if (entries.isEmpty()) {
            return PerformanceCalculationOutcome.Clarification(
                missing = setOf(PerformanceClarificationField.NUTRITION_HISTORY),
                question = "برای این بازه هنوز کالری ثبت‌شده‌ای وجود ندارد.",
            )
        }
        // Each entry's calories are widened to Long before being added, and `addExact` turns an
        // overflowing sum into INVALID_DATA.
        var calories = 0L
        for (entry in entries) {
            calories = try {
                Math.addExact(calories, entry.caloriesKcal.toLong())
            } catch (_: ArithmeticException) {
                return PerformanceCalculationOutcome.ServerRequired(
                    reason = PerformanceServerRequiredReason.INVALID_DATA,
                    detail = "calorie total overflow",
                    source = metadata.source,
                )
            }
        }
        return PerformanceCalculationOutcome.Success(
            PerformanceCalculationResult.CalorieTotal(
                period = request.period,
                sourceMetadata = metadata,
                totalCaloriesKcal = calories,
                entryCount = entries.size,
            ),
        )
    }

    /**
     * Entries with blank ids are dropped, and the rest are kept only if completed within the
     * half-open range [start, end). Sorting by completion time before deduplicating means that,
     * among entries sharing an id, the earliest completion wins. For example, id "a" at t=5 and at
     * t=3 keeps the t=3 copy.
     */
    private fun uniqueEntriesIn(
        history: List<WorkoutHistoryEntry>,
        period: PerformancePeriod,
    ): List<WorkoutHistoryEntry> {
        val seen = LinkedHashSet<String>()
        val result = mutableListOf<WorkoutHistoryEntry>()
        for (entry in history
            .asSequence()
            .filter { it.id.isNotBlank() }
            .filter { it.completedAtEpochMs in period.startEpochMs until period.endExclusiveEpochMs }
            .sortedBy { it.completedAtEpochMs }) {
            if (seen.add(entry.id)) result += entry
        }
        return result
    }

    /**
     * Reps are summed over sets, not workouts, and set ids are deduplicated across all the given
     * entries, so a set copied into two workouts counts once. A set can fall outside the period
     * even when its workout is inside, for example a late set logged past the window end.
     */
    private fun completedRepetitions(
        entries: List<WorkoutHistoryEntry>,
        period: PerformancePeriod,
    ): Int {
        val seen = LinkedHashSet<String>()
        var total = 0
        for (entry in entries) {
            for (set in entry.sets
                .asSequence()
                .filter { set ->
                    // Sets without their own timestamp fall back to the workout's completion time.
                    val effectiveCompletedAt = set.completedAtEpochMs.takeIf { it > 0L } ?: entry.completedAtEpochMs
                    effectiveCompletedAt in period.startEpochMs until period.endExclusiveEpochMs
                }
                .filter { it.id.isNotBlank() && seen.add(it.id) }) {
                total += set.completedReps
            }
        }
        return total
    }

    /**
     * This uses the same half-open range and earliest-first deduplication as `uniqueEntriesIn`,
     * but keyed on `loggedAtEpochMs`, and it does not drop blank ids.
     */
    private fun uniqueCalorieEntriesIn(
        entries: List<PerformanceCalorieEntry>,
        period: PerformancePeriod,
    ): List<PerformanceCalorieEntry> {
        val seen = LinkedHashSet<String>()
        val result = mutableListOf<PerformanceCalorieEntry>()
        for (entry in entries
            .asSequence()
            .filter { it.loggedAtEpochMs in period.startEpochMs until period.endExclusiveEpochMs }
            .sortedBy { it.loggedAtEpochMs }) {
            if (seen.add(entry.id)) result += entry
        }
        return result
    }

    /**
     * `Calendar` subtracts seven days in the window's own zone, so the wall-clock time stays the
     * same across a daylight-saving change even where that week is not exactly 7×24 hours. The
     * window's bounds are then rebuilt by `TrainingWeekWindow.current` from the shifted instant.
     */
    private fun previousWeek(week: TrainingWeekWindow): TrainingWeekWindow {
        val zone = TimeZone.getTimeZone(week.timeZoneId)
        val calendar = Calendar.getInstance(zone).apply {
            timeInMillis = week.startEpochMs
            add(Calendar.DAY_OF_YEAR, -7)
        }
        return TrainingWeekWindow.current(calendar.timeInMillis, zone)
    }

    /**
     * Each problem adds a message and nothing returns early, so one bad entry can add several
     * messages.
     */
    private fun validationErrors(snapshot: PerformanceDataSnapshot): List<String> {
        val errors = mutableListOf<String>()
        for (entry in snapshot.history) {
            if (entry.id.isBlank()) errors += "history entry has no id"
            // Workout timestamps must be strictly positive, unlike set timestamps, where 0 is
            // allowed and means "use the workout time".
            if (entry.startedAtEpochMs <= 0L || entry.completedAtEpochMs <= 0L) {
                errors += "history entry ${entry.id} has an invalid timestamp"
            }
            if (entry.completedAtEpochMs < entry.startedAtEpochMs) {
                errors += "history entry ${entry.id} ends before it starts"
            }
            if (entry.durationMs < 0L) errors += "history entry ${entry.id} has negative duration"
            if (entry.totalCameraCountedReps < 0) {
                errors += "history entry ${entry.id} has negative camera repetitions"
            }
            for (set in entry.sets) {
                if (set.id.isBlank()) errors += "history entry ${entry.id} contains a set without id"
                if (set.completedAtEpochMs < 0L) errors += "set ${set.id} has an invalid timestamp"
                // A set must have planned at least one rep. Zero completed reps is valid, for
                // example a failed set.
                if (set.plannedReps <= 0 || set.completedReps < 0) {
                    errors += "set ${set.id} has impossible repetition values"
                }
                val weight = set.weightKg
                // The weight must be finite and between 0 and 1,000 kg inclusive. NaN and infinity
                // fail the `isFinite` check before the range checks apply.
                if (weight != null && (!weight.isFinite() || weight < 0 || weight > 1_000)) {
                    errors += "set ${set.id} has an impossible weight"
                }
                val rir = set.rir
                if (rir != null && rir !in 0..10) errors += "set ${set.id} has an impossible RIR"
                // A null rest time counts as 0 and passes, so only an explicit negative value is
                // reported.
                if ((set.restAfterSeconds ?: 0) < 0) {
                    errors += "set ${set.id} has a negative rest duration"
                }
            }
        }
        val calorieIds = LinkedHashSet<String>()
        for (entry in snapshot.calorieEntries) {
            // Every repeated calorie id adds a message, so an id logged three times adds two
            // identical ones.
            if (!calorieIds.add(entry.id)) errors += "duplicate calorie entry ${entry.id}"
        }
        // `distinct` collapses identical messages, such as repeated duplicate-id reports or the
        // same problem on several sets sharing one id. The joined detail then lists each problem
        // once.
        return errors.distinct()
    }
}
