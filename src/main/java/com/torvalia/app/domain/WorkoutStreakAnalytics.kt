/*
 * Derives streak statistics from workout history against the weekdays a weekly program plans.
 * Completion times become per-day keys, and a Calendar set to local midnight is walked over the
 * days: backwards from today for the current streak, and forwards from the earliest completion for
 * the best. Unplanned weekdays neither add to a streak nor break it.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import java.util.Calendar
import java.util.TimeZone

object WorkoutStreakAnalytics {
    fun summarize(
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): WorkoutStreakSummary {
        val plannedDays = program.routines.keys
        // Only completed entries with a non-blank id count. Several on one day all add to
        // completedWorkoutCount.
        val completions = history
            .filter { it.isCompleted && it.id.isNotBlank() }
        val completionDays = completions
            .map { TrainingWeekWindow.startOfLocalDay(it.completedAtEpochMs, timeZone) }
            .toSet()
        val lastCompletedAt = completions.maxOfOrNull { it.completedAtEpochMs }
        if (plannedDays.isEmpty()) {
            return WorkoutStreakSummary(
                currentPlannedDayStreak = 0,
                bestPlannedDayStreak = 0,
                completedWorkoutCount = completions.size,
                lastCompletedAtEpochMs = lastCompletedAt,
            )
        }

        // Truncated to local midnight so its millis can be matched against completionDays.
        val today = Calendar.getInstance(timeZone).apply {
            timeInMillis = nowEpochMs
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val current = currentStreak(today, plannedDays, completionDays)
        var best = 0
        // Both branches clone today. The clone then moves to the earliest completion day, or stays
        // on today when there is none, so best ends at 0.
        val cursor = (completionDays.minOrNull()?.let {
            today.clone() as Calendar
        } ?: today.clone() as Calendar).apply { timeInMillis = completionDays.minOrNull() ?: today.timeInMillis }
        var streak = 0
        while (cursor.timeInMillis <= today.timeInMillis) {
            val day = dayFor(cursor)
            if (day in plannedDays) {
                if (cursor.timeInMillis in completionDays) {
                    streak += 1
                    best = maxOf(best, streak)
                } else {
                    // Today counts as missed if not yet done. This does not lower best, which
                    // already holds the earlier maximum.
                    streak = 0
                }
            }
            // Adding by DAY_OF_YEAR keeps the cursor on local midnight across daylight-saving
            // shifts.
            cursor.add(Calendar.DAY_OF_YEAR, 1)
        }
        return WorkoutStreakSummary(
            currentPlannedDayStreak = current,
            bestPlannedDayStreak = best,
            completedWorkoutCount = completions.size,
            lastCompletedAtEpochMs = lastCompletedAt,
        )
    }

    private fun currentStreak(
        today: Calendar,
        plannedDays: Set<WorkoutDay>,
        completionDays: Set<Long>,
    ): Int {
        val cursor = today.clone() as Calendar
        // A planned day that is not yet done today does not break the streak.
        if (dayFor(cursor) in plannedDays && cursor.timeInMillis !in completionDays) {
            cursor.add(Calendar.DAY_OF_YEAR, -1)
        }

        var streak = 0
        // Example: Mon/Wed/Fri are planned and Friday is not yet done. Wednesday and Monday are
        // done and the Friday before is missed, so the streak is 2.
        repeat(3_650) {
            val day = dayFor(cursor)
            if (day in plannedDays) {
                if (cursor.timeInMillis in completionDays) streak += 1 else return streak
            }
            cursor.add(Calendar.DAY_OF_YEAR, -1)
        }
        return streak
    }

    // Maps Calendar's Sunday-first day of week onto Monday-first entries.
    private fun dayFor(calendar: Calendar): WorkoutDay {
        // Sunday (1) gives (1+5)%7 = 6, and Monday (2) gives 0.
        return WorkoutDay.entries[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7]
    }
}
