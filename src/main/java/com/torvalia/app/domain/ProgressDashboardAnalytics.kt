/*
 * Builds a progress dashboard snapshot: summed totals plus one timeline that mixes workouts,
 * personal records, body weight, measurements, photos and weekly consistency, newest first. The
 * snapshot first deduplicates history by workout id, then hands that list to StrengthAnalytics,
 * WorkoutStreakAnalytics and the weekly consistency walk, so each of these counts a workout once.
 * Set totals come from a separate set-id deduplication, while journal entries are used as given.
 * Calendar week boundaries are computed in the supplied time zone, which defaults to the JVM
 * default.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutHistoryEntry
import java.util.Calendar
import java.util.TimeZone

object ProgressDashboardAnalytics {
    /**
     * Number of weeks consistencyEvents walks back, the current week included.
     */
    private const val TIMELINE_WEEK_LIMIT = 12

    /**
     * nowEpochMs anchors both the current training week for consistency events and the streak
     * calculation.
     */
    fun snapshot(
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        journal: WellnessJournal,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): ProgressDashboardSnapshot {
        // Deduplicated, oldest-first history; every later step reads this instead of the raw list.
        val uniqueHistory = history.uniqueHistory()
        // Set ids are deduplicated across all workouts, so a set repeated in two entries adds to
        // the totals once.
        val uniqueSets = uniqueHistory.uniqueSets()
        val strengthSummaries = StrengthAnalytics.summaries(uniqueHistory)
        val streaks = WorkoutStreakAnalytics.summarize(
            program = program,
            history = uniqueHistory,
            nowEpochMs = nowEpochMs,
            timeZone = timeZone,
        )
        // This sorted copy is used only to find each entry's previous weigh-in; the events
        // themselves follow journal order until the final sort.
        val bodyWeight = journal.bodyWeightEntries.sortedBy { it.measuredAtEpochMs }
        // Events are collected by source and then sorted newest first, with equal timestamps
        // ordered by ascending ProgressTimelineKind ordinal.
        val events = buildList {
            // Per workout, sets with blank ids are skipped and negative reps count as zero; unlike
            // the totals, set ids shared with other workouts are not deduplicated here.
            uniqueHistory.forEach { workout ->
                val workoutSets = workout.sets.filter { it.id.isNotBlank() }
                add(
                    ProgressTimelineEvent(
                        id = "workout:${workout.id}",
                        timestampMs = workout.completedAtEpochMs,
                        kind = ProgressTimelineKind.WORKOUT,
                        workout = ProgressWorkoutEvent(
                            completed = workout.isCompleted,
                            exerciseCount = workoutSets.map { it.exerciseId }.distinct().size,
                            setCount = workoutSets.size,
                            repCount = workoutSets.sumOf { it.completedReps.coerceAtLeast(0) },
                            externalVolumeKg = workoutSets.sumOf { it.externalLoadVolumeKg },
                        ),
                    ),
                )
            }
            // There is one event per strength summary; the id joins exercise, equipment and scope,
            // so each combination gets its own record event, and completedWorkout is true only
            // when the flag is exactly true, with null read as false.
            strengthSummaries.forEach { personalRecord ->
                val recordSet = personalRecord.estimatedOneRepMaxPrSet ?: personalRecord.heaviestLoadSet
                val recordTimestamp = personalRecord.estimatedOneRepMaxPrAtEpochMs
                    ?: personalRecord.heaviestLoadAtEpochMs
                add(
                    ProgressTimelineEvent(
                        id = "pr:${personalRecord.exerciseId}:${personalRecord.loadEquipment.stableId}:${personalRecord.loadScope.stableId}",
                        timestampMs = recordTimestamp,
                        kind = ProgressTimelineKind.PERSONAL_RECORD,
                        personalRecord = ProgressPersonalRecordEvent(
                            exerciseId = personalRecord.exerciseId,
                            exerciseTitle = personalRecord.exerciseTitle,
                            equipment = personalRecord.loadEquipment,
                            scope = personalRecord.loadScope,
                            loadKg = personalRecord.heaviestLoadKg,
                            estimatedOneRepMaxKg = personalRecord.estimatedOneRepMaxPrKg,
                            reps = recordSet.completedReps,
                            completedWorkout = personalRecord.estimatedOneRepMaxPrWorkoutCompleted == true,
                        ),
                    ),
                )
            }
            // Change is measured against the latest entry strictly earlier in time, so entries
            // sharing a timestamp don't count and the earliest entry gets null; for example, 80.0
            // kg then 79.2 kg gives the second entry a change of about -0.8.
            journal.bodyWeightEntries.forEach { entry ->
                val previous = bodyWeight.lastOrNull { it.measuredAtEpochMs < entry.measuredAtEpochMs }
                add(
                    ProgressTimelineEvent(
                        id = "body-weight:${entry.id}",
                        timestampMs = entry.measuredAtEpochMs,
                        kind = ProgressTimelineKind.BODY_WEIGHT,
                        bodyWeight = ProgressBodyWeightEvent(
                            entry = entry,
                            changeKgFromPrevious = previous?.let { entry.weightKg - it.weightKg },
                        ),
                    ),
                )
            }
            journal.measurementEntries.forEach { entry ->
                add(
                    ProgressTimelineEvent(
                        id = "measurement:${entry.id}",
                        timestampMs = entry.measuredAtEpochMs,
                        kind = ProgressTimelineKind.MEASUREMENTS,
                        measurements = ProgressMeasurementEvent(entry),
                    ),
                )
            }
            journal.progressPhotos.forEach { photo ->
                add(
                    ProgressTimelineEvent(
                        id = "photo:${photo.id}",
                        timestampMs = photo.takenAtEpochMs,
                        kind = ProgressTimelineKind.PHOTO,
                        photo = ProgressPhotoEvent(photo),
                    ),
                )
            }
            // Consistency events are appended last; their position doesn't matter because the
            // whole list is sorted next.
            consistencyEvents(
                program = program,
                history = uniqueHistory,
                nowEpochMs = nowEpochMs,
                timeZone = timeZone,
            ).forEach(::add)
        }.sortedWith(compareByDescending<ProgressTimelineEvent> { it.timestampMs }.thenBy { it.kind.ordinal })

        // Journal counts are raw list sizes with no id deduplication; personalRecordCount is the
        // number of strength summaries, one per exercise, equipment and scope.
        return ProgressDashboardSnapshot(
            totals = ProgressDashboardTotals(
                completedWorkoutCount = uniqueHistory.count { it.isCompleted },
                loggedSetCount = uniqueSets.size,
                loggedRepCount = uniqueSets.sumOf { it.completedReps.coerceAtLeast(0) },
                externalVolumeKg = uniqueSets.sumOf { it.externalLoadVolumeKg },
                personalRecordCount = strengthSummaries.size,
                bodyWeightEntryCount = journal.bodyWeightEntries.size,
                measurementEntryCount = journal.measurementEntries.size,
                photoCount = journal.progressPhotos.size,
                currentPlannedDayStreak = streaks.currentPlannedDayStreak,
                bestPlannedDayStreak = streaks.bestPlannedDayStreak,
            ),
            timeline = events,
        )
    }

    /**
     * Sorts oldest first and keeps the first entry seen for each non-blank id, so a duplicated
     * workout keeps its earliest completion; sortedBy is stable, so equal times keep input order.
     */
    private fun List<WorkoutHistoryEntry>.uniqueHistory(): List<WorkoutHistoryEntry> {
        val seenIds = LinkedHashSet<String>()
        return sortedBy { it.completedAtEpochMs }.filter { entry ->
            entry.id.isNotBlank() && seenIds.add(entry.id)
        }
    }

    /**
     * Flattens sets in the receiver's order and keeps the first set for each non-blank id; it is
     * called on the already deduplicated, oldest-first history.
     */
    private fun List<WorkoutHistoryEntry>.uniqueSets(): List<LoggedSet> {
        val seenIds = LinkedHashSet<String>()
        return flatMap { it.sets }.filter { it.id.isNotBlank() && seenIds.add(it.id) }
    }

    // Walks back week by week from the current training week.
    private fun consistencyEvents(
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        nowEpochMs: Long,
        timeZone: TimeZone,
    ): List<ProgressTimelineEvent> {
        // With no workouts and no scheduled routines there is nothing to report.
        if (history.isEmpty() && program.routines.isEmpty()) return emptyList()
        val currentWeek = TrainingWeekWindow.current(nowEpochMs, timeZone)
        // With no history the current week counts as the first observed one, so only the current
        // week is emitted.
        val firstObservedMs = history.minOfOrNull { it.completedAtEpochMs } ?: currentWeek.startEpochMs
        // The count of routine keys is reported unchanged for every week, whatever was logged.
        val scheduledDayCount = program.routines.keys.size
        val events = mutableListOf<ProgressTimelineEvent>()
        // A time-zone-aware Calendar steps by calendar days, so a week spanning a daylight-saving
        // change may differ from seven 24-hour days.
        val calendar = Calendar.getInstance(timeZone).apply {
            timeInMillis = currentWeek.startEpochMs
        }
        // Weeks are visited newest first; once a week falls before the first observed week every
        // older one does too, so later iterations add nothing. Example: a first workout two weeks
        // before the current week yields three events.
        repeat(TIMELINE_WEEK_LIMIT) {
            val weekStart = calendar.timeInMillis
            // Cloning keeps the walking calendar at the week start while the exclusive end is
            // computed.
            val weekEnd = (calendar.clone() as Calendar).apply {
                add(Calendar.DAY_OF_YEAR, 7)
            }.timeInMillis
            // The window is half-open, so a workout completed exactly at weekEnd belongs to the
            // next newer week.
            val workoutsInWeek = history.filter { it.completedAtEpochMs >= weekStart && it.completedAtEpochMs < weekEnd }
            // The start of the week holding the earliest workout; it is the same value on every
            // iteration.
            val firstWeekStart = TrainingWeekWindow.current(firstObservedMs, timeZone).startEpochMs
            // A week is kept if it starts on or after the first observed week.
            if (weekStart >= firstWeekStart) {
                events += ProgressTimelineEvent(
                    id = "consistency:$weekStart",
                    timestampMs = weekStart,
                    kind = ProgressTimelineKind.WEEKLY_CONSISTENCY,
                    consistency = ProgressConsistencyEvent(
                        weekStartEpochMs = weekStart,
                        weekEndExclusiveEpochMs = weekEnd,
                        completedWorkoutCount = workoutsInWeek.count { it.isCompleted },
                        loggedWorkoutCount = workoutsInWeek.size,
                        scheduledDayCount = scheduledDayCount,
                    ),
                )
            }
            // Steps the walking calendar back one calendar week for the next iteration.
            calendar.add(Calendar.DAY_OF_YEAR, -7)
        }
        return events
    }
}
