/*
 * Builds a local-midnight training window that spans one day per WorkoutDay entry, starting either
 * on the Monday on or before a given moment or on that moment's own day. Both factories make a
 * start Calendar and hand it to windowStartingAt, which derives the exclusive end and a start time
 * for each WorkoutDay. The resulting value answers containment checks and per-day start lookups.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.WorkoutDay
import java.util.Calendar
import java.util.TimeZone

// A training week beginning at local midnight in the given zone.
data class TrainingWeekWindow(
    val startEpochMs: Long,
    val endExclusiveEpochMs: Long,
    val dayStartEpochMs: Map<WorkoutDay, Long>,
    val timeZoneId: String,
) {
    /**
     * This is a half-open range, so a timestamp equal to endExclusiveEpochMs belongs to the
     * following window.
     */
    fun contains(timestampMs: Long): Boolean =
        timestampMs >= startEpochMs && timestampMs < endExclusiveEpochMs

    /**
     * Throws IllegalStateException when the map lacks the day; maps built by windowStartingAt hold
     * an entry for every WorkoutDay.
     */
    fun startFor(day: WorkoutDay): Long =
        checkNotNull(dayStartEpochMs[day])

    companion object {
        // Week starting on the Monday on or before nowEpochMs.
        fun current(
            nowEpochMs: Long,
            timeZone: TimeZone = TimeZone.getDefault(),
        ): TrainingWeekWindow {
            val weekStart = Calendar.getInstance(timeZone).apply {
                timeInMillis = nowEpochMs
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d+5)%7 counts the days since
                // Monday: Monday (2) gives 0, Sunday (1) gives 6 and Saturday (7) gives 5.
                add(Calendar.DAY_OF_YEAR, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            return windowStartingAt(weekStart, timeZone)
        }

        // Week starting on the local day containing nowEpochMs.
        fun currentDayFirst(
            nowEpochMs: Long,
            timeZone: TimeZone = TimeZone.getDefault(),
        ): TrainingWeekWindow {
            val today = startOfLocalDayCalendar(nowEpochMs, timeZone)
            return windowStartingAt(today, timeZone)
        }

        fun startOfLocalDay(
            timestampMs: Long,
            timeZone: TimeZone,
        ): Long =
            startOfLocalDayCalendar(timestampMs, timeZone).timeInMillis

        private fun windowStartingAt(
            start: Calendar,
            timeZone: TimeZone,
        ): TrainingWeekWindow {
            val startMondayIndex = mondayBasedDay(start)
            // Each day's ordinal is taken as its Monday-based index and mapped to the first date
            // on or after start with that weekday. With a Wednesday start (index 2), Monday gets
            // (0-2+7)%7 = 5 days later.
            val dayStarts = WorkoutDay.entries.associateWith { day ->
                val mondayIndex = day.ordinal
                val dayOfWeekOffset = (mondayIndex - startMondayIndex + WorkoutDay.entries.size) %
                    WorkoutDay.entries.size
                (start.clone() as Calendar)
                    .apply { add(Calendar.DAY_OF_YEAR, dayOfWeekOffset) }
                    .timeInMillis
            }
            // Cloning leaves start unchanged, since Calendar.add mutates it. Adding calendar days
            // rather than milliseconds keeps the end at local midnight across daylight-saving
            // changes.
            val end = (start.clone() as Calendar).apply {
                add(Calendar.DAY_OF_YEAR, WorkoutDay.entries.size)
            }.timeInMillis

            return TrainingWeekWindow(
                startEpochMs = start.timeInMillis,
                endExclusiveEpochMs = end,
                dayStartEpochMs = dayStarts,
                timeZoneId = timeZone.id,
            )
        }

        private fun startOfLocalDayCalendar(
            timestampMs: Long,
            timeZone: TimeZone,
        ): Calendar =
            Calendar.getInstance(timeZone).apply {
                timeInMillis = timestampMs
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

        private fun mondayBasedDay(calendar: Calendar): Int {
            val javaDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            return (javaDayOfWeek - Calendar.MONDAY + WorkoutDay.entries.size) %
                WorkoutDay.entries.size
        }
    }
}
