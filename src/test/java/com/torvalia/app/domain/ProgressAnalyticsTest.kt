/*
 * Tests the analytics built from workout history. WorkoutStreakAnalytics gives planned-day
 * streaks, WeeklyTrainingAnalytics gives the week's adherence by day, and StrengthAnalytics gives
 * estimated one-rep maxes and load suggestions. The streak and weekly calls receive a program,
 * history entries built by entry, the current time in epoch milliseconds and a TimeZone that
 * decides where days split. Strength summaries need only history whose sets come from bench. Times
 * are built in UTC except in the daylight-saving test, which checks that day boundaries follow
 * local midnight in Berlin.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ProgressAnalyticsTest {
    /**
     * Days split at UTC midnight, matching how at() builds its times.
     */
    private val utc = TimeZone.getTimeZone("UTC")
    /**
     * Plans Monday, Wednesday and Friday, with one two-set squat item of 10 reps each.
     */
    private val program = WeeklyProgram(
        listOf(WorkoutDay.MONDAY, WorkoutDay.WEDNESDAY, WorkoutDay.FRIDAY)
            .associateWith { listOf(RoutineItem(exercise = ExerciseType.SQUAT, reps = 10, sets = 2)) },
    )

    // 2026-03-02 is a Monday.
    private fun at(day: Int, hour: Int = 18): Long =
        LocalDateTime.of(2026, 3, day, hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli()

    /**
     * Every entry lasts 1,800,000 ms (30 minutes) and ends at completedAt. completed = false is
     * the only way to make an unfinished entry.
     */
    private fun entry(
        day: WorkoutDay,
        completedAt: Long,
        completed: Boolean = true,
        sets: List<LoggedSet> = emptyList(),
    ) = WorkoutHistoryEntry(
        workoutDay = day,
        startedAtEpochMs = completedAt - 1_800_000L,
        completedAtEpochMs = completedAt,
        durationMs = 1_800_000L,
        totalCameraCountedReps = 0,
        sets = sets,
        isCompleted = completed,
    )

    /**
     * Three identical barbell sets of one session with the same weight, reps and RIR. Any way of
     * picking or combining sets within the session gives the same numbers.
     */
    private fun bench(completedAt: Long, weightKg: Double, reps: Int, rir: Int?, plannedReps: Int = 5) =
        (1..3).map { number ->
            LoggedSet(
                exerciseId = "bench_press",
                exerciseTitle = "Bench press",
                setNumber = number,
                plannedReps = plannedReps,
                completedReps = reps,
                weightKg = weightKg,
                loadEquipment = LoadEquipment.BARBELL,
                rir = rir,
                completedAtEpochMs = completedAt,
            )
        }

    @Test
    fun streakCountsPlannedDaysAndTodayIsNotYetMissed() {
        val history = listOf(
            entry(WorkoutDay.MONDAY, at(2)),
            entry(WorkoutDay.WEDNESDAY, at(4)),
            entry(WorkoutDay.FRIDAY, at(6)),
            // Saturday is not planned: it neither extends nor breaks the streak.
            entry(WorkoutDay.SATURDAY, at(7)),
            entry(WorkoutDay.MONDAY, at(9)),
            entry(WorkoutDay.MONDAY, at(9, 20)),
            entry(WorkoutDay.WEDNESDAY, at(11), completed = false),
        )
        // Now is day 11 at 10:00. The completed planned days Mon, Wed, Fri, Mon give 4. The two
        // entries on day 9 fall on one day, and the unplanned Saturday is passed over. That day's
        // Wednesday has not yet been missed, so the streak stands. All 6 completed entries count
        // as workouts, and the latest finished on day 9 at 20:00.
        val summary = WorkoutStreakAnalytics.summarize(program, history, at(11, 10), utc)
        assertEquals(4, summary.currentPlannedDayStreak)
        assertEquals(4, summary.bestPlannedDayStreak)
        assertEquals(6, summary.completedWorkoutCount)
        assertEquals(at(9, 20), summary.lastCompletedAtEpochMs)

        // The next planned day passes without a workout: the current streak ends, the best stays.
        val later = WorkoutStreakAnalytics.summarize(program, history, at(12, 10), utc)
        // On day 12, Wednesday has passed with only an unfinished entry, so the current streak
        // drops to 0 while the best stays at 4.
        assertEquals(0, later.currentPlannedDayStreak)
        assertEquals(4, later.bestPlannedDayStreak)
    }

    @Test
    fun weeklyTrainingSortsEachPlannedDayIntoItsStatus() {
        val history = listOf(
            entry(WorkoutDay.TUESDAY, at(10)),
            entry(WorkoutDay.WEDNESDAY, at(11), completed = false),
            // Last week's workout is outside the window.
            entry(WorkoutDay.MONDAY, at(2)),
        )
        // Now is Friday, day 13, at 10:00, and the window starts on Monday, day 9. Monday has
        // nothing in the window, so it is MISSED. Tuesday is unplanned but done, so it is
        // EXTRA_COMPLETED. Wednesday has only an unfinished entry, so it is ENDED_EARLY. Friday is
        // today, so it is DUE_TODAY. Sunday is unplanned and empty, so it is REST.
        val dashboard = WeeklyTrainingAnalytics.dashboard(program, history, at(13, 10), utc)
        val status = dashboard.adherence.days.associate { it.day to it.status }
        assertEquals(WeeklyAdherenceStatus.MISSED, status[WorkoutDay.MONDAY])
        assertEquals(WeeklyAdherenceStatus.EXTRA_COMPLETED, status[WorkoutDay.TUESDAY])
        assertEquals(WeeklyAdherenceStatus.ENDED_EARLY, status[WorkoutDay.WEDNESDAY])
        assertEquals(WeeklyAdherenceStatus.DUE_TODAY, status[WorkoutDay.FRIDAY])
        assertEquals(WeeklyAdherenceStatus.REST, status[WorkoutDay.SUNDAY])
        with(dashboard.adherence) {
            // All three planned days count as due because Friday is due today. None was completed,
            // one was missed, one ended early, and Tuesday is the single extra.
            assertEquals(3, plannedDayCount)
            assertEquals(3, duePlannedDayCount)
            assertEquals(0, completedPlannedDayCount)
            assertEquals(1, missedPlannedDayCount)
            assertEquals(1, endedEarlyPlannedDayCount)
            assertEquals(1, extraCompletedWorkoutCount)
        }
    }

    @Test
    fun weekDaysStayOnLocalMidnightsAcrossADaylightSavingChange() {
        // The window and the day starts are computed in this zone's local time, so the Sunday that
        // loses an hour must still begin and end at local midnight.
        val berlin = TimeZone.getTimeZone("Europe/Berlin")
        val zone = berlin.toZoneId()
        // Clocks go forward on Sunday 2026-03-29; the week runs Monday 23rd to Monday 30th.
        fun local(day: Int, hour: Int, minute: Int = 0) =
            LocalDateTime.of(2026, 3, day, hour, minute).atZone(zone).toInstant().toEpochMilli()
        // Plans only Sunday. The RoutineItem keeps its default reps and sets.
        val sundays = WeeklyProgram(mapOf(WorkoutDay.SUNDAY to listOf(RoutineItem(exercise = ExerciseType.SQUAT))))
        // Now is Sunday noon local time. The entry ends at 23:30 local, which is still Sunday, so
        // it must count as COMPLETED.
        val dashboard = WeeklyTrainingAnalytics.dashboard(
            sundays,
            listOf(entry(WorkoutDay.SUNDAY, local(29, 23, 30))),
            local(29, 12),
            berlin,
        )
        // The window ends at Monday's local midnight, 23 hours after Sunday's start rather than
        // 24, because the clocks moved forward.
        assertEquals(local(30, 0), dashboard.window.endExclusiveEpochMs)
        assertEquals(local(29, 0), dashboard.window.startFor(WorkoutDay.SUNDAY))
        val sunday = dashboard.adherence.days.single { it.day == WorkoutDay.SUNDAY }
        assertEquals(WeeklyAdherenceStatus.COMPLETED, sunday.status)
        assertEquals(1, dashboard.adherence.completedWorkoutCount)
    }

    @Test
    fun strengthSuggestsASmallIncreaseOnlyAfterAMaintainedEasySession() {
        val history = listOf(
            entry(WorkoutDay.MONDAY, at(2), sets = bench(at(2), 100.0, 5, rir = 3)),
            entry(WorkoutDay.MONDAY, at(9), sets = bench(at(9), 100.0, 5, rir = 3)),
        )
        val summary = StrengthAnalytics.summaries(history).single()
        // The expected estimate is weight × (1 + reps / 30), so 100 kg for 5 reps gives about
        // 116.67 kg. Both sessions are the same, so the latest and previous estimates match.
        assertEquals(100.0 * (1.0 + 5 / 30.0), summary.latestEstimatedOneRepMaxKg!!, 1e-9)
        assertEquals(summary.latestEstimatedOneRepMaxKg, summary.previousEstimatedOneRepMaxKg)
        assertEquals(2, summary.trendPoints.size)
        assertEquals(ProgressionAction.INCREASE_LOAD, summary.suggestion.action)
        // An unchanged, maintained session with 3 reps in reserve earns a 2.5 kg step: 102.5 kg
        // for the same 5 reps.
        assertEquals(ProgressionTarget(102.5, 5, 3, 2.5), summary.suggestion.target)
    }

    @Test
    fun strengthHoldsOrBuildsRepsWhenTheLatestSessionWasHardOrShort() {
        val base = entry(WorkoutDay.MONDAY, at(2), sets = bench(at(2), 100.0, 5, rir = 3))
        val toFailure = StrengthAnalytics.summaries(
            listOf(base, entry(WorkoutDay.MONDAY, at(9), sets = bench(at(9), 100.0, 5, rir = 0))),
        ).single().suggestion
        // A latest session taken to 0 reps in reserve holds the load at 100 kg.
        assertEquals(ProgressionAction.HOLD_AND_RECOVER, toFailure.action)
        assertEquals(100.0, toFailure.target!!.nextWeightKg, 0.0)

        val short = StrengthAnalytics.summaries(
            listOf(base, entry(WorkoutDay.MONDAY, at(9), sets = bench(at(9), 100.0, 3, rir = 2))),
        ).single().suggestion
        // Only 3 of the 5 planned reps at 2 reps in reserve asks for more reps first. The next
        // target of 4 is one more than the reps achieved.
        assertEquals(ProgressionAction.BUILD_REPS, short.action)
        assertEquals(4, short.target!!.nextReps)

        // A set over 12 reps gives no estimate, and no load gives no sample at all.
        assertNull(StrengthAnalytics.estimateOneRepMaxKg(60.0, 13))
        // The trailing 3 is the RIR. With every set at 0 kg, no exercise summary is produced and
        // the list is empty.
        assertEquals(emptyList<Any>(), StrengthAnalytics.summaries(listOf(entry(WorkoutDay.MONDAY, at(2), sets = bench(at(2), 0.0, 5, 3)))))
    }
}
